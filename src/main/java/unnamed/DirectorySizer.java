/*
 * Computes the total byte size of a file or directory tree by recursion: a plain file counts its
 * length, and a directory sums its children.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public final class DirectorySizer {
   public final Context context;

   public DirectorySizer(Context context) {
      this.context = context;
   }

   public static long getDirectorySize(File file) {
      long result = 0;

      if (!file.isDirectory()) {
         return file.length();
      }

      final File[] allFiles = file.listFiles();

      // listFiles returns null when the directory cannot be read, and that directory then counts
      // as 0.
      if (allFiles != null) {
         for (int i = 0; i < allFiles.length; i++) {
            result += getDirectorySize(allFiles[i]);
         }
      }
      return result;
   }
}
