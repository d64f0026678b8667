/*
 * Defines classes from AES-encrypted ".eclass" entries of ./bin/itestingengine.jar. The
 * constructor reads the key once into ekey, and findClass asks loadClassBytes for the decrypted
 * bytes before defining them.
 */
package com.Cyvadex.ITestingEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.Key;
import java.util.jar.JarFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

final class EClassLoader extends ClassLoader {
	
	Key ekey;
	
	public EClassLoader() {
		ekey = getEKey();
	}

	public Class findClass(String name) throws ClassNotFoundException {
		byte[] b = null;
		Class c = null;
		try {
			b = loadClassBytes(name);
	} catch (IOException io) {
		throw new ClassNotFoundException(name);
	}
	try {
		// A missing or undecryptable entry leaves b null, so b.length throws here and the empty
		// catch falls through to super.findClass.
		c = defineClass(name, b, 0, b.length);
		} catch (Exception e) {
		}
		if (c == null) {
			c = super.findClass(name);
			if (c == null) throw new ClassNotFoundException(name);
	} 
	return c;
}

private byte[] loadClassBytes(String name) throws IOException {
		// For example, com.Cyvadex.ITestingEngine.ETestEngine maps to
		// com/Cyvadex/ITestingEngine/ETestEngine.eclass.
		String cName = name.replace('.', '/') + ".eclass";
		JarFile jf = new JarFile("./bin/itestingengine.jar");
		if (jf.getEntry(cName) != null) {
	try {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, ekey);

		CipherInputStream cIn = new CipherInputStream(jf.getInputStream(jf.getEntry(cName)), cipher);
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		int cByte;
		while ((cByte = cIn.read()) != -1) {
			bOut.write(cByte);
		}
			cIn.close();
		return bOut.toByteArray();
	} catch(Exception e) {
		return null;
		}
		} else {
			return null;
		}
	}

	private static Key getEKey() {
		Key k = null;
		try {
			File dir = new File("./exams");
			File f[] = dir.listFiles();

			for(int i=0;i<f.length;i++){
				File file = f[i];
				// The index must be above zero: exam.exj.set matches at 4, but a name starting
				// with .exj.set does not. The first match in listing order wins.
				if (file.getName().indexOf(".exj.set") > 0) {
					ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));

					k = (Key)in.readObject();
					break;
				}
			}
		} catch (Exception e) {
			// If ./exams is missing, listFiles returns null. That case and any read failure end
			// here with no key.
			k = null;
		}
		return k;
	}
}
