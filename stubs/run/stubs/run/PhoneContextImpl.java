package stubs.run;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's part (stand-in for Android's rule): an app that targets an SDK below 21 may start
 * and bind services by implicit intents, as Android allows it; Robolectric refuses them for every
 * target. Registered in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class PhoneContextImpl extends ShadowContextImpl
{
	@Override
	protected void validateServiceIntent(Intent kIntent)
	{
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(kIntent);
	}
}
