/*
 * Reads share parameters from five arguments, stores them with the calling context in
 * ShareHelper's static fields, and starts a share.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.SDKData;
import air.ane.umeng.share.ShareHelper;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * 分享功能
 */
public class ShareFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The app name remains the title if reading the arguments fails before index 2.
		String title = context.getActivity()
				.getString(SDKData.appNameID);
		String shareContent = "";
		String imageUrl = "";
		int snsID = 0;
		try {
			snsID = args[0].getAsInt();
			shareContent = args[1].getAsString();
			title = args[2].getAsString();
			imageUrl = args[3].getAsString();
			SDKData.APP_URL = args[4].getAsString();
		} catch (Exception e) {
			Log.e("ANE", e.toString());
		}
		
		ShareHelper.snsID = snsID;
		// The app URL follows on a new line; if argument 4 was not read, the previous APP_URL is
		// used, and a null one appends the text null.
		ShareHelper.shareContent = shareContent+ "\r\n" + SDKData.APP_URL;
		ShareHelper.imageUrl=imageUrl;
		ShareHelper.title = title;
		ShareHelper.context = context;
		ShareHelper help=new ShareHelper();
		help.startShare();
		return null;
	}


	
}
