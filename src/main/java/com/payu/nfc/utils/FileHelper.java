package com.payu.nfc.utils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.payu.nfc.tasks.SmartcardListDownloader;

public final class FileHelper {

  public static final Logger logger = LoggerFactory.getLogger(SmartcardListDownloader.class);
  public static final FileHelper INSTANCE = new FileHelper();


  /**
   * Returns the file named name in dir if it exists there, otherwise null.
   */
  public final File findFile(File dir, String name) {
    File file = new File(dir, name);
    return file.exists() ? file : null;
  }

  /**
   * A null or missing file is a silent no-op; a failed delete is only logged, never thrown.
   */
  public final void deleteFile(File file) {
    if (file == null || !file.exists())
      return;

    // Attempt to delete the file
    if (file.delete()) {
      logger.b("File deleted successfully.");
    } else {
      logger.b("Failed to delete the file.");
    }
  }

}
