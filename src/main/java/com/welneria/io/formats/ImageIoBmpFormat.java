package com.welneria.io.formats;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Handles BMP output via the ImageIO subsystem.
 */
public class ImageIoBmpFormat extends ImageIoFormat
{
  /**
   * Initializes the format instance.
   */
  public ImageIoBmpFormat()
  {
    // Takes the first registered BMP writer; next() throws NoSuchElementException when none
    // exists.
    super((ImageWriter)ImageIO.getImageWritersBySuffix("bmp").next());
  }
}
