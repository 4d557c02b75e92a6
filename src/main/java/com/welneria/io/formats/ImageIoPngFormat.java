package com.welneria.io.formats;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Handles PNG output via the ImageIO subsystem.
 */
public class ImageIoPngFormat extends ImageIoFormat
{
  /**
   * Initializes the format instance.
   */
  public ImageIoPngFormat()
  {
    // Takes the first registered PNG writer; next() throws NoSuchElementException when none
    // exists.
    super((ImageWriter)ImageIO.getImageWritersBySuffix("png").next());
  }
}
