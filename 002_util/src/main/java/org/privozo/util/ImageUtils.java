package org.privozo.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.jar.JarFile;

/**
 *  Class containing util methods for handling images.<br><br>
 *
 *
*/
public final class ImageUtils {

  /**
   * The image is first looked up as a resource relative to the caller's class. Only if that fails
   * is the named jar opened and searched in the caller's package directory. Any failure prints the
   * message and returns null.
   */
  public static final Image getImageFromFileOrFromJar(final Class caller, String sJarFilename, String sImageFilename) {
    Image image = null;
    JarFile jarFile = null;
    
    try {
      InputStream in = caller.getResourceAsStream(sImageFilename);
      
      if(in == null) {
        jarFile = new JarFile(sJarFilename);
        String sDirectoryWithinJarFile = caller.getPackage().getName();
        // Jar entry names use '/', so the package "org.privozo.util" becomes
        // "org/privozo/util".
        sDirectoryWithinJarFile = sDirectoryWithinJarFile.replace('.', '/');
        String sImageFilenameWithinJarFile = StringUtils.appendFileSeparator(sDirectoryWithinJarFile, true) + sImageFilename;
        in = jarFile.getInputStream(jarFile.getJarEntry(sImageFilenameWithinJarFile));        
      }
      
      // The stream is read to its end, since available() and a single read may cover only part
      // of it.
      byte byteInput[] = in.readAllBytes();
      in.close();
      
      image = Toolkit.getDefaultToolkit().createImage(byteInput);
    } catch(Exception e) {
      System.out.println(e.getMessage());
    } finally {
      try {
        if(jarFile != null) jarFile.close();
      } catch(Exception e) {}
    }
    
    return image;
  }  
  
  private ImageUtils() {
  }
  
}
