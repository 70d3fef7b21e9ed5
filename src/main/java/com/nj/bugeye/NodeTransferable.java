/*
 * Wraps one object for drag and drop within the same JVM. It offers a single local object
 * reference flavor, built from the payload's runtime class, and getTransferData returns the same
 * reference only when asked for that exact flavor.
 */
package com.nj.bugeye;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;

public class NodeTransferable implements Transferable
{
  DataFlavor[] flavors;
  Object payload;

  public static DataFlavor LOCAL_OBJECT_FLAVOR;

  static
  {
    try
    {
      // This is built for ArrayList, so a transferable whose payload is an ArrayList has a flavor
      // equal to this one, and drop targets can test for it.
      LOCAL_OBJECT_FLAVOR = new DataFlavor(
        "application/x-java-jvm-local-objectref;class="
          + ArrayList.class.getCanonicalName());
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
  }

  public NodeTransferable(Object payload)
  {
    try
    {
      flavors = new DataFlavor[] { new DataFlavor(
        "application/x-java-jvm-local-objectref;class="
          + payload.getClass().getCanonicalName()) };
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
    }
    this.payload = payload;
  }

  public final Object getTransferData(DataFlavor f)
  {
    if (isDataFlavorSupported(f))
      return payload;
    else
      return null;
  }

  public final DataFlavor[] getTransferDataFlavors()
  {
    return flavors;
  }

  public final boolean isDataFlavorSupported(DataFlavor f)
  {
    return f.equals(flavors[0]);
  }

  public static final boolean containsFlavor(DataFlavor[] flavors,
    DataFlavor flavor)
  {
    // Linear scan using DataFlavor.equals; an empty array gives false.
    for (int i = 0; i < flavors.length; i++)
      if (flavors[i].equals(flavor))
        return true;

    return false;
  }
}
