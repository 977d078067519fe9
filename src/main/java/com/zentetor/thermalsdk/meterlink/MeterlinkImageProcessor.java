package com.zentetor.thermalsdk.meterlink;

import com.zentetor.thermalsdk.log.ThermalLog;
import com.zentetor.thermalsdk.utils.FileUtils;

import java.io.File;

/**
 * MeterlinkImageProcessor
 */
@SuppressWarnings("WeakerAccess")
public final class MeterlinkImageProcessor
{
  private static final String TAG = "MeterlinkImageProcessor";

  private static final String METERLINK_IMAGE_FILE_NAME_PREFIX = "Img_";
  private static final String METERLINK_IMAGE_FILE_NAME_EXTENSION = ".jpg";




  /**
   * @param imageData to be processed in the format retreived from the meter
   * @param outputDirectory to store output images to; a unique file name will be generated
   */
  public ProcessingResult processImageData(byte[] imageData, String outputDirectory)
  {
    // A null file name makes the other overload generate a unique name.
    return processImageData(imageData, outputDirectory, null);
  }


  /**
   * @param imageData to be processed in the format retreived from the meter
   * @param outputDirectory to store output images to
   * @param fileName name without directory. if null a unique name will be generated and used.
   */
  @SuppressWarnings("ConstantConditions")
  public ProcessingResult processImageData(byte[] imageData, final String outputDirectory, final String fileName)
  {
    ThermalLog.d(TAG, "processImageData()" +
                          " imageData length:" + (imageData != null ? imageData.length : "null" ) + " bytes" +
                          ", outputDir=" + outputDirectory +
                          ", outputFile=" + fileName);


    // Null data throws IllegalArgumentException after the call is logged. The directory is checked
    // only when data is present.
    if(imageData != null)
    {
      // Checked before the file name is built, so nothing is written to a missing or read-only
      // directory.
      throwIfInvalidDirectory(outputDirectory);

      // The given name is joined with the platform separator, e.g. "/tmp" and "a.jpg" give
      // "/tmp/a.jpg" on Unix-like systems. Without a name, the generated one uses the Img_ prefix
      // and .jpg extension.
      String outputFileName = fileName != null ? outputDirectory + File.separator + fileName : FileUtils.prepareUniqueFileName(outputDirectory, METERLINK_IMAGE_FILE_NAME_PREFIX, METERLINK_IMAGE_FILE_NAME_EXTENSION);

      // Finally save file
      boolean success = FileUtils.saveToFile(outputFileName, imageData);
      // The path is returned even when success is false.
      return new ProcessingResult(success, outputFileName);
    }
    else
    {
      throw new IllegalArgumentException("processImageData, Can't process image data when data is null");
    }
  }

  private void throwIfInvalidDirectory(final String outputDirectory)
  {
    // A null outputDirectory makes this constructor throw NullPointerException, not
    // IllegalArgumentException.
    final File file = new File(outputDirectory);
    final boolean exist = file.exists();
    final boolean isDirectory = file.isDirectory();
    final boolean canWrite = file.canWrite();
    // All three checks are evaluated first, so the message reports each of them.
    if (!exist || !isDirectory || !canWrite)
    {
      String msg = "processImageData, Can't process image, outputDirectory:" + outputDirectory;
      msg += " exist:" + exist;
      msg += " is a Directory:" + isDirectory;
      msg += " canWrite:" + canWrite;
      throw new IllegalArgumentException(msg);
    }
  }

  /**
   * Output of the image processing methods
   */
  public static final class ProcessingResult
  {
    public final boolean success;
    /**
     * Holds the path as built, so it is absolute only if outputDirectory was.
     */
    public final String absoluteFilePath;

    private ProcessingResult(boolean success, String absoluteFilePath)
    {
      this.success = success;
      this.absoluteFilePath = absoluteFilePath;
    }
  }
}
