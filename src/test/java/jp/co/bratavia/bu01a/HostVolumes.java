package jp.co.bratavia.bu01a;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's storage volumes as Android lists them to the app: the primary (emulated) volume and
 * a removable USB volume, served by the documents stand-in (see Host).
 */
@Implements(className = "android.app.ContextImpl")
public class HostVolumes extends ShadowContextImpl
{
	static final String PRIMARY = "emulated/0";
	static final String USB = "ABCD-1234";

	@Implementation
	protected File[] getExternalFilesDirs(String type)
	{
		String app = "/Android/data/" + org.robolectric.RuntimeEnvironment.getApplication().getPackageName() + "/files";
		return new File[] { new File("/storage/" + PRIMARY + app), new File("/storage/" + USB + app) };
	}
}
