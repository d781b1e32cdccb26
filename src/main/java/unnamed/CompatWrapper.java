package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Process;
import android.util.Base64;

import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.sora.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The media browsers allowed to connect (type 16): the signing certificates listed in
 * R.xml.allowed_media_browser_callers, each with its packages.
 */
public final class CompatWrapper {
	public Object data;
	public final int type;

	/**
	 * Builds a map from certificate text to the callers listed under it; several packages may
	 * share one certificate.
	 */
	public CompatWrapper(final NautilusMediaLibraryService context) {
		super();
		this.type = 16;
		final XmlResourceParser xml = context.getResources().getXml(R.xml.allowed_media_browser_callers);
		final HashMap<String, ArrayList<KnownCaller>> callers = new HashMap<String, ArrayList<KnownCaller>>();
		try {
			for (int eventType = xml.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
				if (eventType == XmlPullParser.START_TAG) {
					if (!xml.getName().equals("signing_certificate")) {
						continue;
					}
					xml.getAttributeValue(null, "name");
					final String packageName = xml.getAttributeValue(null, "package");
					xml.getAttributeBooleanValue(null, "release", false);
					// Stripping whitespace and line breaks leaves one unbroken key, the same shape
					// as the NO_WRAP Base64 that getSigningCertificateHashes produces.
					final String certificate = xml.nextText().replaceAll("\\s|\\n", "");
					final KnownCaller knownCaller = new KnownCaller(packageName);
					ArrayList<KnownCaller> list = callers.get(certificate);
					if (list == null) {
						list = new ArrayList<KnownCaller>();
						callers.put(certificate, list);
					}
					list.add(knownCaller);
				}
			}
		} catch (final IOException | XmlPullParserException ex) {
			Logger.error("", ex);
		}
		this.data = callers;
	}

	/**
	 * Returns an empty or partial list if reading the signatures throws; the failure is only
	 * logged.
	 */
	public static ArrayList getSigningCertificateHashes(final PackageInfo packageInfo) {
		final ArrayList<String> list = new ArrayList<String>();
		try {
			Signature[] signatures;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
				signatures = packageInfo.signatures;
			} else if (packageInfo.signingInfo.hasMultipleSigners()) {
				signatures = packageInfo.signingInfo.getApkContentsSigners();
			} else {
				// A single signer's history includes rotated-out certificates, so an older key
				// still yields a hash.
				signatures = packageInfo.signingInfo.getSigningCertificateHistory();
			}
			for (int length = signatures.length, i = 0; i < length; ++i) {
				// NO_WRAP keeps each hash on one line.
				list.add(Base64.encodeToString(signatures[i].toByteArray(), Base64.NO_WRAP));
			}
		} catch (final Throwable t) {
			Logger.error(packageInfo.packageName, t);
		}
		return list;
	}

	/**
	 * This app and the system are always allowed; any other caller must be a listed package signed
	 * with a certificate listed for it. The system means uid 1000 or the platform's certificate.
	 */
	public boolean isKnownCaller(final Context context, final String packageName, final int uid) {
		if (uid == Process.myUid() || uid == Process.SYSTEM_UID) {
			return true;
		}
		final HashMap<String, ArrayList<KnownCaller>> callers = (HashMap<String, ArrayList<KnownCaller>>) this.data;
		try {
			final PackageManager packageManager = context.getPackageManager();
			final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
			final ArrayList<String> hashes = getSigningCertificateHashes(packageManager.getPackageInfo(packageName, flags));
			ArrayList<String> platform = new ArrayList<String>();
			try {
				platform = getSigningCertificateHashes(packageManager.getPackageInfo("android", flags));
			} catch (final PackageManager.NameNotFoundException e) {
				// no platform package to compare with: only the listed certificates count
			}
			for (final String hash : hashes) {
				if (platform.contains(hash)) {
					return true;
				}
				final ArrayList<KnownCaller> list = callers.get(hash);
				if (list != null) {
					for (final KnownCaller caller : list) {
						if (packageName.equals(caller.packageName)) {
							return true;
						}
					}
				}
			}
		} catch (final Throwable t) {
			Logger.error(packageName, t);
		}
		return false;
	}
}
