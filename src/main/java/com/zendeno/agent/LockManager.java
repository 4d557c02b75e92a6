/*
 * Decides how a park on a synchronizer object is reported to native code. If the object's class
 * has an accessible Thread field named owner or exclusiveOwnerThread, the park is a contended
 * enter on that owner; otherwise it is a plain wait. The field found for each class, or its
 * absence, is cached, so the reflective search runs once per class. prepare fills the cache ahead
 * of time for known java.util.concurrent synchronizers.
 */
package com.zendeno.agent;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class LockManager {

	private static ComponentTypeCache classToOwnerFieldInfo = new ComponentTypeCache();

	private native static void registerContendedEnter(Thread waiter, Thread waitee, Object obj);
	private native static void registerContendedEntered(Thread thread, Object obj);
	public native static void registerWait(Thread thread, Object obj);
	public native static void registerWaited(Thread thread, Object obj);

	/**
	 * A null object or a class without an owner field is reported as a wait; the owner read may
	 * itself be null if no thread holds the lock or the read fails.
	 */
	public static void __zendeno_parkEnter(Object obj) {
		Field lockInfo = getOwnerField(obj);
		if (lockInfo != null) {
			registerContendedEnter(Thread.currentThread(), getOwner(obj, lockInfo), obj);
		} else {
			registerWait(Thread.currentThread(), obj);
		}
	}

	/**
	 * Uses the same field lookup as parkEnter, so the exit reports the same kind of event as the
	 * entry.
	 */
	public static void __zendeno_parkExit(Object obj) {
		Field lockInfo = getOwnerField(obj);
		if (lockInfo != null) {
			registerContendedEntered(Thread.currentThread(), obj);
		} else {
			registerWaited(Thread.currentThread(), obj);
		}
	}

	/**
	 * Preloads the owner field for the lock classes. The other synchronizers are mapped to an
	 * empty info, so they are always reported as waits. A missing lock class stops the rest of the
	 * preloading; a missing synchronizer class is skipped.
	 */
	static void prepare() {
		try {
			Class clazz;
			// Each lookup goes through getOwnerFieldForClass, which stores its result in the
			// cache.
			clazz = Class.forName("java.util.concurrent.locks.ReentrantLock$FairSync");
			getOwnerFieldForClass(clazz);
			clazz = Class.forName("java.util.concurrent.locks.ReentrantLock$NonfairSync");
			getOwnerFieldForClass(clazz);
			clazz = Class.forName("java.util.concurrent.locks.ReentrantReadWriteLock$FairSync");
			getOwnerFieldForClass(clazz);
			clazz = Class.forName("java.util.concurrent.locks.ReentrantReadWriteLock$NonfairSync");
			getOwnerFieldForClass(clazz);
			OwnerFieldInfo fixedInfo = new OwnerFieldInfo();
			putFixedInfo("java.util.concurrent.CountDownLatch$Sync", fixedInfo);
			putFixedInfo("java.util.concurrent.FutureTask$Sync", fixedInfo);
			putFixedInfo("java.util.concurrent.Semaphore$FairSync", fixedInfo);
			putFixedInfo("java.util.concurrent.Semaphore$NonfairSync", fixedInfo);
			putFixedInfo("java.util.concurrent.SynchronousQueue$Node", fixedInfo);
			putFixedInfo("java.util.concurrent.SynchronousQueue$Node", fixedInfo);
			putFixedInfo("java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject", fixedInfo);
		} catch (ClassNotFoundException e) {
		}
	}

	private static void putFixedInfo(String className, OwnerFieldInfo info) {
		try {
			classToOwnerFieldInfo.put(Class.forName(className), info);
		} catch (ClassNotFoundException e) {
		}
	}

	private static Thread getOwner(final Object obj, final Field lockInfo) {
		Thread owner = null;
		if (lockInfo != null) {
			try {
				owner = (Thread)lockInfo.get(obj);
			} catch (IllegalAccessException e) {
			}
		}
		return owner;
	}

	private static Field getOwnerField(final Object obj) {
		if (obj == null) {
			return null;
		}
		return getOwnerFieldForClass(obj.getClass()).ownerField;
	}

	/**
	 * Classes are cached even when no field was found, because findOwnerField returns an info with
	 * a null field rather than null. The search runs inside doPrivileged so the reflective calls
	 * use this class's own permissions.
	 */
	private static OwnerFieldInfo getOwnerFieldForClass(final Class clazz) {
		OwnerFieldInfo result = (OwnerFieldInfo)classToOwnerFieldInfo.get(clazz);
		if (result == null) {
			result = (OwnerFieldInfo)AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return findOwnerField(clazz);
				}
			});
			classToOwnerFieldInfo.put(clazz, result);
		}
		return result;
	}

	/**
	 * Walks from the class up through its superclasses, trying owner before exclusiveOwnerThread
	 * at each level. A level with neither moves on to the superclass, and the loop ends once a
	 * field is kept or the chain runs out.
	 */
	private static OwnerFieldInfo findOwnerField(Class clazz) {
		OwnerFieldInfo info = new OwnerFieldInfo();
		while (info.ownerField == null && clazz != null) {
			try {
				clazz = getField(clazz, info, "owner");
			} catch (NoSuchFieldException e) {
				try {
					clazz = getField(clazz, info, "exclusiveOwnerThread");
				} catch (NoSuchFieldException e2) {
					clazz = clazz.getSuperclass();
				}
			}
		}
		return info;
	}

	/**
	 * Returns the class unchanged when a Thread field was made accessible, and the set field then
	 * stops the caller's loop. A field of the wrong type, or one refused by setAccessible, returns
	 * null and ends the search with no field rather than trying superclasses.
	 */
	private static Class getField(Class clazz, OwnerFieldInfo info, String name) throws NoSuchFieldException {
		info.ownerField = clazz.getDeclaredField(name);
		if (info.ownerField.getType() != Thread.class) {
			clazz = null;
			info.ownerField = null;
		} else {
			try {
				info.ownerField.setAccessible(true);
			} catch (SecurityException e) {
				clazz = null;
				info.ownerField = null;
			}
		}
		return clazz;
	}

	private static class OwnerFieldInfo {
		Field ownerField;
	}
}
