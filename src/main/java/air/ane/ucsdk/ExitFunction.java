/*
 * Asks the SDK to run its exit flow; only result code -702 sends "exit_game" to the script side,
 * and every other code, including -703, does nothing.
 */
package air.ane.ucsdk;

import air.ane.sdkbase.SDKExtension;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ExitFunction implements FREFunction {

	private FREContext _context;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
		// The result arrives later through this listener, while call returns null at once.
		UCGameSDK.defaultSDK().exitSDK(_context.getActivity(), new UCCallbackListener<String>() {
		    @Override
		    public void callback(int code, String msg) {
		    	switch(code){
			    	case -703: 
			    		break;
			    	case -702:
			    		SDKExtension.callback("exit_game");
			    		break;
		    	}
		    }
		});
		return null;
	}
}
