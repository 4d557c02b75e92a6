/*
 * Identifies one method by class name, method name and signature, persists the three as
 * attributes, and formats them for display. Each setter reports the change, stores the value and
 * drops the cached display text so the next toString rebuilds it.
 */
package com.zendeno.frontend.methods;

import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.settings2.ConfigBase;

import org.jdom.Element;

public class MethodRef extends ConfigBase {

	private String className = "";
	private String methodName = "";
	private String signature = "";

	/**
	 * Display text built lazily by toString; null means it must be rebuilt on the next call.
	 */
	private String cachedText;

	public MethodRef() {
	}

	/**
	 * Copies the owning class's name, the method name and the signature from the given method
	 * info.
	 */
	public MethodRef(MethodInfo2 method) {
		this.className = method.getOwningClass().getName();
		this.methodName = method.getMethodName();
		this.signature = method.getMethodSignature();
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String className) {
		this.fireValueChanged("className", this.className, className);
		this.className = className;
		this.cachedText = null;
	}

	public String getMethodName() {
		return this.methodName;
	}

	public void setMethodName(String methodName) {
		this.fireValueChanged("methodName", this.methodName, methodName);
		this.methodName = methodName;
		this.cachedText = null;
	}

	public String getSignature() {
		return this.signature;
	}

	public void setSignature(String signature) {
		this.fireValueChanged("signature", this.signature, signature);
		this.signature = signature;
		this.cachedText = null;
	}

	@Override
	public void saveTo(Element parent) {
		super.saveTo(parent);
		this.writeAttribute(parent, "className", this.className);
		this.writeAttribute(parent, "methodName", this.methodName);
		this.writeAttribute(parent, "signature", this.signature);
	}

	@Override
	public void loadFrom(Element parent) {
		super.loadFrom(parent);
		this.className = this.readAttribute(parent, "className", this.className);
		this.methodName = this.readAttribute(parent, "methodName", this.methodName);
		this.signature = this.readAttribute(parent, "signature", this.signature);
	}

	@Override
	public String toString() {
		if (this.cachedText == null) {
			// For class a.B and method run the text starts a.B.run, followed by whatever
			// SignatureParser.getVerboseArguments makes of the signature.
			StringBuilder b = new StringBuilder(this.className);
			b.append('.');
			b.append(this.methodName);
			b.append(SignatureParser.getVerboseArguments(this.signature));
			this.cachedText = b.toString();
		}
		return this.cachedText;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MethodRef)) {
			return false;
		}
		MethodRef r = (MethodRef) obj;
		// Two references are equal only when all three strings match; the cached display text
		// plays no part.
		return this.className.equals(r.className) && this.methodName.equals(r.methodName)
				&& this.signature.equals(r.signature);
	}
}
