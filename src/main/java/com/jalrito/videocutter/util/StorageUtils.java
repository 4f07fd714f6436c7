/*
 * Builds a list of storage volumes by scanning /proc/mounts, then adding the default external
 * storage directory and the SECONDARY_STORAGE path if the scan missed them, and falling back to
 * EXTERNAL_STORAGE and an external_sd folder when nothing was found. Each candidate is sized
 * through StatFs and probed by creating and deleting a test directory. Volumes of equal size are
 * merged before the list is returned. The public volumes field holds the list computed once at
 * class load, and StorageVolume turns each entry into a localized label.
 */
package com.jalrito.videocutter.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.jalrito.reversevideo.R;
import com.jalrito.utilscommon.MainApplication;
import com.jalrito.utilscommon.kts.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils {
  /**
   * Filled when the class is initialized, so mounts that appear later show up only if
   * listStorageVolumes is called again.
   */
  public static List<StorageVolume> volumes = listStorageVolumes();

  /**
   * A default volume kept as internal goes to index 0, and other entries keep discovery order. If
   * /proc/mounts cannot be opened or read, the error is logged and whatever was collected so far
   * is returned without the later steps.
   */
  public static List<StorageVolume> listStorageVolumes() {

    List<StorageVolume> result = new ArrayList<StorageVolume>();
    String def_path = Environment.getExternalStorageDirectory().getPath();
    boolean def_path_available;
    String state = Environment.getExternalStorageState();
    def_path_available =
        state.equals(Environment.MEDIA_MOUNTED) ||
            state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    // Used only when the default path is added after the scan, since mount lines carry their own
    // ro flag.
    boolean def_path_readonly =
        Environment.getExternalStorageState().equals(
            Environment.MEDIA_MOUNTED_READ_ONLY);
    BufferedReader bufReader = null;
    // Counter for non-internal volumes. The first gets 1, which getDisplayName shows as the plain
    // SD card label, and the second gets 2, shown as SD card 1.
    int display_number = 1;
    try {
      HashSet<String> paths = new HashSet<String>();
      bufReader = new BufferedReader(new FileReader("/proc/mounts"));
      String line;
      while ((line = bufReader.readLine()) != null) {
        // Only lines mentioning vfat, /mnt or fuse are considered; all others are skipped before
        // tokenizing.
        if (!line.contains("vfat") && !line.contains("/mnt") &&
            !line.contains("fuse"))
          continue;
        // A mounts line is device, mount point, filesystem type, then comma-separated options, so
        // the second token is the mount point and the fourth holds flags such as ro.
        StringTokenizer tokens = new StringTokenizer(line, " ");
        tokens.nextToken();
        String mount_point = tokens.nextToken();
        // The first line seen for a mount point wins, and later lines for it are skipped.
        if (paths.contains(mount_point))
          continue;
        tokens.nextToken();
        List<String> flags = Arrays.asList(tokens.nextToken().split(
            ","));
        boolean readonly = flags.contains("ro");
        // The default external directory becomes the internal volume when its size is positive,
        // and its read-only state here comes from the ro mount flag.
        if (mount_point.equals(def_path)) {
          paths.add(def_path);
          Long total = getTotalBytes(def_path);
          // A total of 0 means StatFs failed, and the volume is dropped; a negative total is kept
          // as a writable volume if a test directory can be made.
          if (total > 0) {
            result.add(
                0, new StorageVolume(def_path, true, readonly, -1, total));
          } else if (total < 0 && isWritablePath(def_path)) {
            result.add(
                new StorageVolume(def_path, false, false, display_number++, total));
          }
        } else if (line.contains("/dev/block/vold")
            || line.contains("/dev/fuse")) {
          // Secure, asec, obb, device-mapper and tmpfs mounts are excluded even when they are
          // backed by vold or fuse.
          if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec")
              && !line.contains("/mnt/obb")
              && !line.contains("/dev/mapper")
              && !line.contains("tmpfs")) {
            // Recorded before the checks below, so a path that fails them is not retried from a
            // later mounts line.
            paths.add(mount_point);
            // An exception while probing one mount drops only that mount, and the scan continues.
            try {
              if (!isUsablePath(mount_point))
                continue;
              if (containsPath(mount_point, result))
                continue;

              Long total = getTotalBytes(mount_point);
              Logger.logInfo(
                  "StorageUtils",
                  "mount_point" + mount_point + " : total "
                      + total);
              if (total > 0) {
                // Read-only here comes from the write probe rather than from the mount flags.
                result.add(new StorageVolume(mount_point, false, !isWritablePath(mount_point),
                    display_number++, total));
              } else if (total < 0 && isWritablePath(mount_point))
                result.add(new StorageVolume(mount_point, false, false, display_number++,
                    total));

            } catch (Exception ex) {
            }
          }
        }
      }
      // The default path is added only if the scan never met it and the storage state is mounted
      // or mounted read-only.
      if (!paths.contains(def_path) && def_path_available) {
        Long total = getTotalBytes(def_path);
        Logger.logInfo(
            "StorageUtils",
            "def_path" + def_path + " : total " + total);
        if (total > 0)
          result.add(0, new StorageVolume(def_path, true, def_path_readonly, -1, total));
        else if (total < 0 && isWritablePath(def_path)) {
          result.add(
              new StorageVolume(def_path, false, false, display_number++, total));
        }
      }
      String secondaryStorage = System.getenv("SECONDARY_STORAGE");
      if (secondaryStorage != null && isUsablePath(secondaryStorage)
          && !containsPath(secondaryStorage, result)) {
        Long total = getTotalBytes(secondaryStorage);
        Logger.logInfo(
            "StorageUtils",
            "secondaryStorage" + secondaryStorage + " : total "
                + total);
        if (total > 0) {
          // Display number -1 makes this volume show as the plain SD card label.
          result.add(
              new StorageVolume(secondaryStorage, false,
                  !isWritablePath(secondaryStorage), -1, total));
        } else if (total < 0 && isWritablePath(secondaryStorage)) {
          result.add(
              new StorageVolume(secondaryStorage, false, false, display_number++, total));
        }
      }
      // Runs before the fallbacks, so volumes added by addVolume are not merged.
      removeDuplicates(result);

      // Both fallbacks apply only when every earlier step produced nothing.
      if (result.size() == 0) {
        String error = "System.getenv(\"EXTERNAL_STORAGE\");"
            + System.getenv("EXTERNAL_STORAGE") + "/n"
            + "Environment.getExternalStorageDirectory()"
            + Environment.getExternalStorageDirectory()
            + "Environment.getExternalStorageDirectory()";
        MainApplication.logException(new Exception(error));
        addVolume(System.getenv("EXTERNAL_STORAGE"), result);
      }
      if (result.size() == 0)
        addVolume(
            Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/external_sd/", result);

      return result;
    } catch (FileNotFoundException f) {
      Logger.logError(
          "com.jalrito.reverservideo", "ERROR : " + AppUtils.getStackTraceString(f));
    } catch (IOException e) {
      Logger.logError(
          "com.jalrito.reverservideo", "ERROR : " + AppUtils.getStackTraceString(e));
    } finally {
      if (bufReader != null) {
        try {
          bufReader.close();
        } catch (IOException e) {
        }
      }
    }
    return result;
  }

  private static boolean isUsablePath(String path) {
    // && binds tighter than ||, so a path is usable if File reports it readable and writable, or
    // failing that, if the test directory can be created.
    return new File(path).canRead() && new File(path).canWrite()
        || isWritablePath(path);
  }

  /**
   * Volumes added here are marked internal with display number -1, and their size is not checked,
   * so a zero total is kept.
   */
  private static void addVolume(String path, List<StorageVolume> result) {
    if (isUsablePath(path)) {
      if (!containsPath(path, result)) {
        Long total = getTotalBytes(path);
        result.add(
            new StorageVolume(path, true, !isWritablePath(path), -1, total));
      }
    }
  }

  @SuppressWarnings("deprecation")
  private static long getTotalBytes(String path) {
    StatFs stat_fs;
    long availableSpace = 0;
    try {
      stat_fs = new StatFs(path);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        // Long arithmetic, so sizes of 2 GiB or more do not wrap.
        availableSpace =
            (long) stat_fs.getBlockCount() * stat_fs.getBlockSize();
      } else {
        availableSpace =
            stat_fs.getBlockCountLong() * stat_fs.getBlockSizeLong();
      }
    } catch (Exception ex) {
    }
    return availableSpace;
  }

  private static void removeDuplicates(List<StorageVolume> result) {
    // Compares every pair; the same-path check also skips comparing a volume with itself.
    OUTER: for (StorageVolume volume : result) {
      for (StorageVolume otherVolume : result) {
        if (volume.path.equals(otherVolume.path)) {
          continue;
        }
        // Example: /storage/emulated/0 and /storage/emulated/legacy, both at 8,000,000,000 bytes,
        // leave only /storage/emulated/0. When the outer volume has no legacy in its path, the
        // inner one is removed whether or not it contains legacy.
        if (volume.totalBytes == otherVolume.totalBytes) {
			/*
			 * Volumes of the same size are treated as duplicates;
			 * we prefer the path which doesn't contain "legacy"
			 */
          if (volume.path.contains("legacy")) {
            result.remove(volume);
          } else {
            result.remove(otherVolume);
          }
          // After a removal the loops are stale, so the scan restarts on the changed list and this
          // pass stops. The recursion ends once no two distinct paths share a size.
          removeDuplicates(result);
          break OUTER;
        }
      }
    }
  }

  private static boolean containsPath(String path,
                                      List<StorageVolume> volumes) {
    for (StorageVolume volume : volumes) {
      // Exact string match, so a trailing slash makes two paths count as different.
      if (path.equals(volume.path))
        return true;
    }
    return false;
  }

  /**
   * Creates path/testWriteOnSDCard and deletes it again. If that entry already exists, it counts
   * as writable without being created, and the delete still runs on it.
   */
  public static boolean isWritablePath(String path) {
    boolean success = true;
    final File file = new File(path + "/testWriteOnSDCard");
    if (!file.exists()) {
      success = file.mkdir();
    }
    if (success)
      file.delete();
    Logger.logInfo(
        "StorageUtils", "testWriteOnSDCard currentPath" + path + " : success "
            + success);
    return success;
  }

  /**
   * One detected volume; internal marks the main storage, and displayNumber matters only for
   * non-internal volumes.
   */
  public static class StorageVolume {
    public final String path;
    public final boolean internal;
    public final boolean readOnly;
    public final int displayNumber;
    public final long totalBytes;

    /**
     * The readonly argument becomes readOnly.
     */
    StorageVolume(String path, boolean internal, boolean readonly, int displayNumber, long totalBytes) {
      Logger.logInfo(
          "StorageUtils",
          "path" + path + " : internal" + internal + " : canwrite" + readonly
              + " : display_number" + displayNumber + " : total "
              + totalBytes);
      this.path = path;
      this.internal = internal;
      readOnly = readonly;
      this.displayNumber = displayNumber;
      this.totalBytes = totalBytes;
    }

    public String getDisplayName(Context context) {
      StringBuilder res = new StringBuilder();
      if (internal) {
        res.append(context.getString(R.string.internal_storage));
      } else if (displayNumber > 1) {
        res.append(context.getString(R.string.sd_card) + " " + (displayNumber - 1));
      } else {
        res.append(context.getString(R.string.sd_card));
      }

      if (readOnly) {
        res.append(" " + context.getString(R.string.read_only_comment));
      }
      return res.toString();
    }
  }

}
