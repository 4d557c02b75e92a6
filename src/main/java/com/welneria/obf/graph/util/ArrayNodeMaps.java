package com.welneria.obf.graph.util;

import com.welneria.obf.graph.base.Adjacency;
import com.welneria.obf.graph.base.Edge;
import com.welneria.obf.graph.base.EdgeMap;
import com.welneria.obf.graph.base.HashDataMap;
import com.welneria.obf.graph.base.Node2;
import com.welneria.obf.graph.base.NodeIntMap;

/**
 * Node and edge maps backed by arrays: the value of a node or edge sits at its index. The maps
 * read and write the given arrays, so callers may also use the arrays directly. The arrays must
 * be at least as long as the node or edge count and the graph must not change while they are in
 * use.
 */
public class ArrayNodeMaps {

  private ArrayNodeMaps() {
  }

  /**
   * Anything that is not a Node2 is cast to Edge, so any other type throws ClassCastException. The
   * index picks the array slot.
   */
  static int indexOf(Object element) {
    return element instanceof Node2 ? ((Node2) element).index() : ((Edge) element).index();
  }

  /**
   * All factories here wrap the given array without copying it, so writes through the map change
   * the caller's array and the reverse.
   */
  public static NodeIntMap fromInts(int[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap fromArray(int[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap wrap(int[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap intMap(int[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap createIntNodeMap(int[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap createIndexNodeMap(int[] a) {
    return new IndexMap(a);
  }

  /**
   * The map keeps doubles. getInt truncates them and set stores any Number as a double.
   */
  public static NodeIntMap fromDoubles(double[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap nodeDoubleMap(double[] a) {
    return new IndexMap(a);
  }

  /**
   * The map keeps booleans. getInt and getDouble fall back to the Adjacency defaults.
   */
  public static NodeIntMap fromBooleans(boolean[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap fromArray(boolean[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap booleanMap(boolean[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap nodeMap(boolean[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap create(Object[] a) {
    return new IndexMap(a);
  }

  public static NodeIntMap nodeEdgeMap(Edge[] a) {
    return new IndexMap(a);
  }

  /**
   * Edge map factories return the same IndexMap type as the node map factories; only the declared
   * return type differs.
   */
  public static EdgeMap edgeBooleanMap(boolean[] a) {
    return new IndexMap(a);
  }

  public static EdgeMap edgeMap(boolean[] a) {
    return new IndexMap(a);
  }

  public static EdgeMap createBoolEdgeMap(boolean[] a) {
    return new IndexMap(a);
  }

  public static EdgeMap edgeDoubleMap(double[] a) {
    return new IndexMap(a);
  }

  public static EdgeMap createEdgeMap(Object[] a) {
    return new IndexMap(a);
  }

  /** Returns a map without a fixed size, for nodes and edges alike. */
  public static Adjacency create() {
    return new HashDataMap();
  }

  public static Adjacency createNodeIntMap() {
    return new HashDataMap();
  }

  public static Adjacency newEdgeMap() {
    return new HashDataMap();
  }

  /** Map over one array of ints, doubles, booleans or objects. */
  public static class IndexMap implements Adjacency {
    /**
     * The constructor sets one of these four arrays and the others stay null. Every accessor tests
     * them in this order and treats the last as the object array.
     */
    private int[] ints;
    private double[] doubles;
    private boolean[] bools;
    private Object[] objects;

    public IndexMap(int[] a) {
      ints = a;
    }

    public IndexMap(double[] a) {
      doubles = a;
    }

    public IndexMap(boolean[] a) {
      bools = a;
    }

    public IndexMap(Object[] a) {
      objects = a;
    }

    public Object get(Object element) {
      int i = indexOf(element);
      if (ints != null) {
        // Values come back boxed. There is no bounds check, so an element whose index is past the
        // array end throws ArrayIndexOutOfBoundsException.
        return Integer.valueOf(ints[i]);
      }
      if (doubles != null) {
        return Double.valueOf(doubles[i]);
      }
      if (bools != null) {
        return Boolean.valueOf(bools[i]);
      }
      return objects[i];
    }

    public int getInt(Object element) {
      if (ints != null) {
        return ints[indexOf(element)];
      }
      if (doubles != null) {
        // Doubles are truncated toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
        return (int) doubles[indexOf(element)];
      }
      // Boolean and object arrays leave the conversion to the interface default.
      return Adjacency.super.getInt(element);
    }

    public double getDouble(Object element) {
      if (doubles != null) {
        return doubles[indexOf(element)];
      }
      if (ints != null) {
        // Int values widen to double without loss.
        return ints[indexOf(element)];
      }
      return Adjacency.super.getDouble(element);
    }

    public boolean getBool(Object element) {
      if (bools != null) {
        return bools[indexOf(element)];
      }
      return Adjacency.super.getBool(element);
    }

    public void set(Object element, Object value) {
      int i = indexOf(element);
      if (ints != null) {
        // For int and double arrays the value must be a Number, and for boolean arrays a Boolean.
        // Otherwise ClassCastException, and a null value throws NullPointerException. A double set
        // into an int array is truncated, e.g. 2.9 becomes 2.
        ints[i] = ((Number) value).intValue();
      } else if (doubles != null) {
        doubles[i] = ((Number) value).doubleValue();
      } else if (bools != null) {
        bools[i] = ((Boolean) value).booleanValue();
      } else {
        objects[i] = value;
      }
    }

    public void setInt(Object element, int value) {
      if (ints != null) {
        ints[indexOf(element)] = value;
      } else {
        // Anything other than an int array leaves setInt to the interface default.
        Adjacency.super.setInt(element, value);
      }
    }

    public void setDouble(Object element, double value) {
      if (doubles != null) {
        doubles[indexOf(element)] = value;
      } else {
        Adjacency.super.setDouble(element, value);
      }
    }

    public void setBool(Object element, boolean value) {
      if (bools != null) {
        bools[indexOf(element)] = value;
      } else {
        Adjacency.super.setBool(element, value);
      }
    }

    /** An array map holds a value for every index. */
    public boolean contains(Object element) {
      return true;
    }
  }
}
