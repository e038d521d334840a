package air.ane.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The download notification's click: starts the download again with its extras.
 */
public class UpdateServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, UpdateApkService.class);
		// Every extra of the clicked intent goes to the service, so it starts with the same
		// arguments.
		service.putExtras(intent);
		context.startService(service);
	}
}
