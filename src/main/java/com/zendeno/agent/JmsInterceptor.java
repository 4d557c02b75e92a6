/*
 * Records JMS message handling as annotation payloads: onMessage calls on message listeners or
 * message-driven beans, and receive or receiveNoWait calls on message consumers. Entry pushes a
 * payload onto a stack, a normal exit pops it and fills in the message description, and an
 * exceptional exit pops it without recording. Payloads are built only while CPU recording is on,
 * and only the outermost of nested JMS calls is recorded. Descriptions come from a shared resolver
 * when one is set, otherwise from the message's JMS destination, read by reflection.
 */
package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.InterceptionMethod;
import com.zendeno.api.agent.interceptor.ThreadLocalStack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

/**
 * Interceptor for JMS message listeners and message consumers.
 */
public class JmsInterceptor extends AnnotationInterceptor {
    private static final String MESSAGE_LISTENER_CLASS = "javax.jms.MessageListener";
    private static final String MESSAGE_DRIVEN_BEAN_CLASS = "javax.ejb.MessageDrivenBean";
    private static final String ON_MESSAGE_METHOD = "onMessage";
    private static final String ON_MESSAGE_DESC = "(Ljavax/jms/Message;)V";
    private static final String MESSAGE_CONSUMER_CLASS = "javax.jms.MessageConsumer";

    private static final String RECEIVE_METHOD = "receive";
    private static final String RECEIVE_NO_WAIT_METHOD = "receiveNoWait";
    private static final String RECEIVE_DESC = "()Ljavax/jms/Message;";
    private static final String RECEIVE_TIMEOUT_DESC = "(J)Ljavax/jms/Message;";

    /**
     * Holds one entry per active intercepted JMS call, null when CPU recording was off at entry,
     * so every exit has an entry to pop.
     */
    private ThreadLocalStack stack = new ThreadLocalStack();

    /**
     * Static, so one resolver serves every instance; when it is set, it replaces the reflective
     * destination lookup.
     */
    private static com.zendeno.api.agent.Controller.JMSResolver messageResolver;

    public static void setMessageResolver(com.zendeno.api.agent.Controller.JMSResolver messageResolver) {
        JmsInterceptor.messageResolver = messageResolver;
    }

    public short getKind() {
        // -2 is also the ID under which Agent.getInterceptor returns the JMS interceptor, and the
        // type of the payloads recorded here.
        return -2;
    }

    /**
     * Methods are given only by name and descriptor; receive appears twice, once for the
     * no-argument overload and once for the timeout overload.
     */
    public InterceptionMethod[] getInterceptionMethods() {
        return new InterceptionMethod[] {
            new InterceptionMethod(ON_MESSAGE_METHOD, ON_MESSAGE_DESC),
            new InterceptionMethod(RECEIVE_METHOD, RECEIVE_DESC),
            new InterceptionMethod(RECEIVE_METHOD, RECEIVE_TIMEOUT_DESC),
            new InterceptionMethod(RECEIVE_NO_WAIT_METHOD, RECEIVE_DESC),
        };
    }

    public void interceptionEnter(Object o, String prodTestType, String methodClass, String methodName, Object[] params) {
        if (o == null)
            return;
        // For onMessage the message is the first argument, so it can be described at entry. For
        // receive the message is known only at exit, so a payload without description is pushed.
        if (isOnMessageCall(o, methodClass, methodName)) {
            pushPayload(describeMessage(params[0]));
        } else if (isReceiveCall(o, methodClass, methodName)) {
            pushPayload(null);
        }
    }

    public void interceptionExit(Object o, String prodTestType, String methodClass, String methodName, Object description) {
        if (o == null)
            return;
        // The same predicates as on entry decide here, so a pop happens exactly when entry pushed.
        // For receive, the returned object passed in as description is the message that gets
        // described.
        if (isOnMessageCall(o, methodClass, methodName)) {
            popPayload(null);
        } else if (isReceiveCall(o, methodClass, methodName)) {
            popPayload(describeMessage(description));
        }
    }

    public void interceptionExceptionExit(Object o, String prodTestType, String methodClass, String methodName, Throwable throwable) {
        if (o == null)
            return;
        // Pops without recording, which keeps the stack balanced when the call throws.
        if (isOnMessageCall(o, methodClass, methodName))
            stack.pop();
        else if (isReceiveCall(o, methodClass, methodName))
            stack.pop();
    }

    /**
     * Pushes a new payload while CPU recording is active, otherwise a placeholder.
     */
    private void pushPayload(String description) {
        // The null placeholder keeps pushes and pops paired when recording is off at entry; a real
        // payload is filled with annotation info at entry.
        if (Agent.isCpuRecording()) {
            MessagePayloadInfo payload = new MessagePayloadInfo(description);
            AnnotationHandler.fillAnnotationInfo(payload, true);
            stack.push(payload);
        } else {
            stack.push(null);
        }
    }

    /**
     * Pops the current payload and records it once the outermost call has returned.
     */
    private void popPayload(String description) {
        MessagePayloadInfo payload = (MessagePayloadInfo)stack.pop();
        if (payload != null) {
            // A null description keeps the one set at entry, as for onMessage.
            if (description != null)
                payload.setDescription(description);
            // Only the outermost call records. If onMessage calls receive, the receive payload is
            // popped while the onMessage one remains, so it is dropped; when onMessage returns,
            // the stack is empty and its payload is timed and added.
            if (stack.isEmpty()) {
                AnnotationHandler.calculateTime(payload);
                AnnotationHandler.addAnnotation(payload, true);
            }
        }
    }

    /**
     * The object must implement MessageListener or MessageDrivenBean, and the method must match
     * onMessage(Message).
     */
    private boolean isOnMessageCall(Object o, String methodClass, String methodName) {
        return (implementsInterface(o, MESSAGE_LISTENER_CLASS)
                || implementsInterface(o, MESSAGE_DRIVEN_BEAN_CLASS))
                && AnnotationHandler.isTargetMethod(methodClass, methodName, ON_MESSAGE_METHOD, ON_MESSAGE_DESC);
    }

    private boolean isReceiveCall(Object o, String methodClass, String methodName) {
        return implementsInterface(o, MESSAGE_CONSUMER_CLASS)
                && (AnnotationHandler.isTargetMethod(methodClass, methodName, RECEIVE_METHOD, RECEIVE_DESC)
                    || AnnotationHandler.isTargetMethod(methodClass, methodName, RECEIVE_METHOD, RECEIVE_TIMEOUT_DESC)
                    || AnnotationHandler.isTargetMethod(methodClass, methodName, RECEIVE_NO_WAIT_METHOD, RECEIVE_DESC));
    }

    /**
     * Gives "null message" for null, and the resolver's text when a resolver is set; otherwise
     * "Destination: " followed by getJMSDestination's result. An exception from the resolver gives
     * "invalid message", while any failure of the reflective call is swallowed and no destination
     * text is added.
     */
    private String describeMessage(Object message) {
        StringBuffer sb = new StringBuffer();
        if (message == null)
            sb.append("null message");
        else
            try {
                if (messageResolver != null)
                    sb.append(messageResolver.getMessageDescription(message));
                else
                    try {
                        final Object finalMessage = message;
                        Object dest = AccessController.doPrivileged(new PrivilegedExceptionAction() {
                            public Object run() throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
                                // The method is looked up as a public method of the runtime class
                                // and made accessible, so it can be called even when that class is
                                // not public.
                                Method getDestMd = finalMessage.getClass().getMethod("getJMSDestination", NO_PARAM_TYPES);
                                getDestMd.setAccessible(true);
                                return getDestMd.invoke(finalMessage, NO_ARGS);
                            }
                        });
                        sb.append("Destination: ");
                        sb.append(dest);
                    } catch (Throwable exc) {
                        sb.append("");
                    }
        } catch (Exception exc) {
            sb.append("invalid message");
        }
        return sb.toString();
    }

    private static class MessagePayloadInfo extends BasePayloadInfo {
        private String description;

        public MessagePayloadInfo(String description) {
            this.description = description;
        }

        public String getDescription() {
            // "[null]" is shown in place of a missing description.
            return description == null ? "[null]" : description;
        }

        public int getType() {
            return -2;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
