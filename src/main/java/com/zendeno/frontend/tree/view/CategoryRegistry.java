/*
 * Keeps the list of call tree annotation categories: four built-in kinds with fixed negative ids
 * (-1 JDBC to -4 URL) plus one per entry of an optional annotation map. setAnnotations rebuilds
 * the list, getAnnotationName turns an id into display text, and findCategory resolves a type
 * keyword or numeric id to one of the category nodes.
 */
package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.views.hotspot.HotSpotTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles names of the annotation categories in the call tree.
 */
public class CategoryRegistry {
  public static final String TYPE_JDBC = "jdbc";
  public static final String TYPE_JMS = "jms";
  public static final String TYPE_JNDI = "jndi";
  public static final String TYPE_URL = "url";

  private List<HotSpotTreeNode> categories = new ArrayList<HotSpotTreeNode>();
  private Map<Integer, String> annotations;

  public CategoryRegistry() {
    // Starts with only the four built-in categories.
    setAnnotations(null);
  }

  public void setAnnotations(Map<Integer, String> annotations) {
    this.annotations = annotations;
    categories.clear();
    // Built-ins come first, then map entries in the map's iteration order; a map key equal to a
    // built-in id adds a second node that the lookups never reach, since they return the first
    // match.
    categories.add(createCategory(-1));
    categories.add(createCategory(-2));
    categories.add(createCategory(-3));
    categories.add(createCategory(-4));
    if (annotations != null) {
      for (Map.Entry<Integer,String> entry : annotations.entrySet()) {
        categories.add(createCategory(entry.getKey()));
      }
    }
  }

  private HotSpotTreeNode createCategory(int type) {
    return new HotSpotTreeNode(type, this);
  }

  public List<HotSpotTreeNode> getCategories() {
    return Collections.unmodifiableList(categories);
  }

  public String getAnnotationName(int type) {
    switch (type) {
      // Built-in names win over map entries with the same key; -5 has a name but no category node,
      // so findCategory("-5") returns null.
      case -1:
        return "JDBC calls";
      case -2:
        return "JMS calls";
      case -3:
        return "JNDI calls";
      case -4:
        return "URL invocations";
      case -5:
        return "Classes loaded";
    }
    if (annotations != null) {
      for (Map.Entry<Integer,String> entry : annotations.entrySet()) {
        if (entry.getKey() == type) {
          return entry.getValue();
        }
      }
    }
    return "Unknown annotation type";
  }

  public HotSpotTreeNode findCategory(String name) {
    // Keywords are case-sensitive: "jdbc" maps to -1, while "JDBC" fails to parse as a number and
    // returns null.
    if (name.equals(TYPE_JDBC)) {
      return findCategoryById(-1);
    }
    if (name.equals(TYPE_JMS)) {
      return findCategoryById(-2);
    }
    if (name.equals(TYPE_JNDI)) {
      return findCategoryById(-3);
    }
    if (name.equals(TYPE_URL)) {
      return findCategoryById(-4);
    }

    // A numeric name such as "7" returns the node for annotation key 7 if present; non-numeric
    // names fall through to null.
    try {
      int type = Integer.parseInt(name);
      for (HotSpotTreeNode category : categories) {
        if (category.getType() == type) {
          return category;
        }
      }
    } catch (NumberFormatException e) {
    }

    return null;
  }

  private HotSpotTreeNode findCategoryById(int id) {
    for (HotSpotTreeNode category : categories) {
      if (category.getType() == id) {
        return category;
      }
    }
    return null;
  }
}
