package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.bike.BikeServiceStandIn;
import sytetia.bike.unity.BikeAPI;

/**
 * The phone's part for the bike (stand-in for the installed lobby app): the lobby package is
 * installed with a launcher activity, and its bike service, the stand-in, is bound for the intent sytetia.service.BikeService.
 */
public final class BikeLobby
{
	public static BikeServiceStandIn Install()
	{
		Application kApp = RuntimeEnvironment.getApplication();
		PackageInfo kLobby = new PackageInfo();
		kLobby.packageName = BikeAPI.BIKE_SERVICE_PACKAGE_NAME;
		shadowOf(kApp.getPackageManager()).installPackage(kLobby);
		ComponentName kLauncher = new ComponentName(BikeAPI.BIKE_SERVICE_PACKAGE_NAME, BikeAPI.BIKE_SERVICE_PACKAGE_NAME + ".LobbyActivity");
		shadowOf(kApp.getPackageManager()).addActivityIfNotPresent(kLauncher);
		IntentFilter kFilter = new IntentFilter(Intent.ACTION_MAIN);
		kFilter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(kApp.getPackageManager()).addIntentFilterForActivity(kLauncher, kFilter);
		BikeServiceStandIn kService = Robolectric.setupService(BikeServiceStandIn.class);
		Intent kIntent = new Intent(BikeServiceStandIn.ACTION);
		shadowOf(kApp).setComponentNameAndServiceForBindServiceForIntent(kIntent,
			new ComponentName(BikeAPI.BIKE_SERVICE_PACKAGE_NAME, BikeServiceStandIn.class.getName()), kService.onBind(kIntent));
		return kService;
	}
}
