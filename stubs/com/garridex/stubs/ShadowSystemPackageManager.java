/*
 * Stands in for the part of the system's package manager that reads an APK's signatures
 * (getPackageArchiveInfo with GET_SIGNATURES, which Utils.installPackage asks before it installs),
 * on top of Robolectric's ShadowApplicationPackageManager. Android's own verifier can't run on
 * this JVM, as it reads the archive through native code and direct buffers, so here the
 * archive is parsed by Android as before and its JAR signature is verified by the JDK: every entry
 * outside META-INF must be signed, all by the same certificates, which become the package's
 * signatures. An unsigned or altered archive gives no package, as on a device.
 */
package com.garridex.stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSystemPackageManager extends ShadowApplicationPackageManager {

	@Implementation
	protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
		if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
			return info;
		}
		Certificate[] signers = null;
		try (JarFile jar = new JarFile(archiveFilePath, true)) {
			for (JarEntry entry : Collections.list(jar.entries())) {
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				// reading an entry checks it against its signed digest
				try (InputStream in = jar.getInputStream(entry)) {
					in.transferTo(OutputStream.nullOutputStream());
				}
				Certificate[] certificates = entry.getCertificates();
				if (certificates == null || (signers != null && !Arrays.equals(signers, certificates))) {
					return null;
				}
				signers = certificates;
			}
			if (signers == null) {
				return null;
			}
			info.signatures = new Signature[signers.length];
			for (int i = 0; i < signers.length; i++) {
				info.signatures[i] = new Signature(signers[i].getEncoded());
			}
			return info;
		} catch (IOException | SecurityException | CertificateEncodingException e) {
			return null;
		}
	}
}
