/*
 * Groups per-class heap statistics into package or component buckets for display. In component
 * mode groupByPackage keeps only classes whose component kind is not NONE. In package mode it
 * folds each class into one PackageStats per package name through addTo, which adds the counts and
 * keeps the class in the bucket's list. Any other mode returns the input unchanged. A PackageStats
 * is identified by its package name instead of kind and id, and that name is its label; when a
 * table model factory is given, each bucket gets a model built from its class list once grouping
 * is complete.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.collection.base.map.ClassLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Grouping entry to aggregate multiple classes
 */
public class PackageStats extends ClassHeapStats {

    /**
     * Bucket names for classes without a package and for arrays; isArrayKey and
     * isDefaultPackageKey test against them.
     */
    private static final String DEFAULT_PACKAGE_KEY = "[default package]";
    private static final String PRIMITIVE_ARRAYS_KEY = "[primitive arrays]";
    private static final String ARRAYS_KEY = "[arrays]";

    public PackageStats(String packageName) {
        super();
        this.packageName = packageName;
    }

    public interface TableModelFactory {
        TableModel create(ArrayList<ClassHeapStats> list);
    }

    @Override
    public String getLabel(ClassLookup<ClassInfo> classLookup) {
        return this.packageName;
    }

    @Override
    public void resolveLabel(ClassLookup<ClassInfo> classLookup) {
    }

    @Override
    public boolean equals(Object other) {
        // Replaces the kind-and-id identity of HeapObjectRef, so buckets with the same name are
        // equal.
        return other instanceof PackageStats && ((PackageStats) other).packageName.equals(this.packageName);
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode();
    }

    public List<ClassHeapStats> getClasses() {
        return this.classes;
    }

    public TableModel getTableModel() {
        return this.tableModel;
    }

    @Override
    public void addTo(ClassHeapStats object) {
        // Adds the class's counts to the bucket and keeps the class itself; e.g. adding classes of
        // 100 and 40 bytes gives a 140-byte bucket listing both.
        super.addTo(object);
        this.classes.add(object);
    }

    public static ArrayList<? extends ClassHeapStats> groupByPackageList(ArrayList<? extends ClassHeapStats> clsHeapStatsList, GroupingMode groupingType, ClassLookup<ClassInfo> classLookup, TableModelFactory tableModelFactory, boolean consolidateJavaPackages) {
        // Every branch of groupByPackage returns an ArrayList when the input is an ArrayList, so
        // the cast holds.
        return (ArrayList) groupByPackage(clsHeapStatsList, groupingType, classLookup, tableModelFactory, consolidateJavaPackages);
    }

    public static Collection<? extends ClassHeapStats> groupByPackage(Collection<? extends ClassHeapStats> clsHeapStatsList, GroupingMode groupingType, ClassLookup<ClassInfo> classLookup, TableModelFactory tableModelFactory, boolean consolidateJavaPackages) {
        // The class lookup must be non-null here, and in package mode whenever an entry is not a
        // Class object.
        if (groupingType == GroupingMode.J2EE_COMPONENTS) {
            ArrayList<ClassHeapStats> j2eeComps = new ArrayList();

            for (ClassHeapStats classHeapStats : clsHeapStatsList) {
                ClassInfo classInfo = classLookup.lookup(classHeapStats.getObjectId());
                if (classInfo != null && classInfo.getKind() != ComponentType.NONE) {
                    j2eeComps.add(classHeapStats);
                }
            }

            return j2eeComps;
        } else if (groupingType == GroupingMode.PACKAGE) {
            ArrayList<PackageStats> packageStatsList = new ArrayList();
            // The map finds an existing bucket by name, while the list keeps buckets in order of
            // first appearance.
            HashMap<String, PackageStats> packageNameMap = new HashMap();

            for (ClassHeapStats classHeapStats : clsHeapStatsList) {
                String name;
                if (classHeapStats.getKind() == ObjectKind.CONCRETE_CLASS) {
                    // Class objects all go to java.lang without a lookup.
                    name = "java.lang";
                } else {
                    name = packageOf(classLookup.lookup(classHeapStats.getObjectId()), consolidateJavaPackages);
                }

                if (name != null) {
                    PackageStats packageStats = packageNameMap.get(name);
                    if (packageStats == null) {
                        packageStats = new PackageStats(name);
                        packageNameMap.put(name, packageStats);
                        packageStatsList.add(packageStats);
                    }

                    packageStats.addTo(classHeapStats);
                }
            }

            if (tableModelFactory != null) {
                // Runs only after the loop, so each model sees the bucket's complete class list.
                buildTableModels(packageStatsList, tableModelFactory);
            }

            return packageStatsList;
        } else {
            return clsHeapStatsList;
        }
    }

    private static void buildTableModels(ArrayList<PackageStats> packageList, TableModelFactory tableModelFactory) {
        for (PackageStats packageStats : packageList) {
            packageStats.tableModel = tableModelFactory.create(packageStats.classes);
        }
    }

    /**
     * Derives the bucket name from the class name. "com.foo.Bar" gives "com.foo", and
     * "[Lcom.foo.Bar;" also gives "com.foo" once the array prefix is dropped. "Bar" or "[LBar;"
     * gives the default package, and "[I" or a missing class gives an array key.
     */
    private static String packageOf(ClassInfo classInfo, boolean consolidateJavaPackages) {
        String packageName;
        if (classInfo != null) {
            packageName = classInfo.getClassName();
            int lastDot = packageName.lastIndexOf('.');
            if (lastDot == -1) {
                if (packageName.indexOf("[L") > -1) {
                    return DEFAULT_PACKAGE_KEY;
                }

                if (packageName.indexOf('[') != -1) {
                    // The flag only selects which array bucket name is used.
                    return consolidateJavaPackages ? ARRAYS_KEY : PRIMITIVE_ARRAYS_KEY;
                }

                return DEFAULT_PACKAGE_KEY;
            } else {
                String result = packageName.substring(0, lastDot);
                int arrayInfoEnd = result.lastIndexOf("[L");
                // Strips everything up to and including the last "[L", e.g. "[[Lcom.foo" becomes
                // "com.foo".
                return arrayInfoEnd == -1 ? result : result.substring(arrayInfoEnd + 2);
            }
        } else {
            return consolidateJavaPackages ? ARRAYS_KEY : PRIMITIVE_ARRAYS_KEY;
        }
    }

    public static boolean isArrayKey(String key) {
        return PRIMITIVE_ARRAYS_KEY.equals(key) || ARRAYS_KEY.equals(key);
    }

    public static boolean isDefaultPackageKey(String key) {
        return DEFAULT_PACKAGE_KEY.equals(key);
    }

    private String packageName;
    /**
     * Classes folded into this bucket, in the order addTo received them.
     */
    private ArrayList<ClassHeapStats> classes = new ArrayList();
    private TableModel tableModel;
}
