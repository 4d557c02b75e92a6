package com.welneria.io.formats;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Handles GIF output via the ImageIO subsystem.
 */
public class ImageIoGifFormat extends ImageIoFormat
{
  /**
   * Initializes the format instance.
   */
  public ImageIoGifFormat()
  {
    // Takes the first registered GIF writer; next() throws NoSuchElementException when none
    // exists.
    super((ImageWriter)ImageIO.getImageWritersBySuffix("gif").next());
  }
}
