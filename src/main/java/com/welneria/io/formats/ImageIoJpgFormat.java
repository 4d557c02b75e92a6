package com.welneria.io.formats;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Handles JPEG output via the ImageIO subsystem.
 */
public class ImageIoJpgFormat extends ImageIoFormat
{
  /**
   * Initializes the format instance.
   */
  public ImageIoJpgFormat()
  {
    // Takes the first registered JPEG writer; next() throws NoSuchElementException when none
    // exists.
    super((ImageWriter)ImageIO.getImageWritersBySuffix("jpg").next());
  }
}
