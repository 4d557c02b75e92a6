package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.InterceptionMethod;
import com.zendeno.api.agent.interceptor.ThreadLocalStack;

/**
 * Interceptor for the statements a JDBC driver executes. Only the outermost JDBC call on a thread
 * becomes an annotation, so a driver's statements calling each other are not counted twice.
 */
public class JdbcInterceptor extends AnnotationInterceptor {

    private static final String STATEMENT_CLASS = "java.sql.Statement";

    private ThreadLocalStack callStack = new ThreadLocalStack();

    public short getKind() {
        return -1;
    }

    public InterceptionMethod[] getInterceptionMethods() {
        // No class name is given, so these names match any class. The handlers then keep only
        // Statement implementations. The forms without arguments are those of prepared statements.
        return new InterceptionMethod[] {
                new InterceptionMethod("execute", "(Ljava/lang/String;)Z"),
                new InterceptionMethod("execute", "(Ljava/lang/String;I)Z"),
                new InterceptionMethod("execute", "(Ljava/lang/String;[I)Z"),
                new InterceptionMethod("execute", "(Ljava/lang/String;[Ljava/lang/String;)Z"),
                new InterceptionMethod("executeQuery", "(Ljava/lang/String;)Ljava/sql/ResultSet;"),
                new InterceptionMethod("executeUpdate", "(Ljava/lang/String;)I"),
                new InterceptionMethod("executeUpdate", "(Ljava/lang/String;I)I"),
                new InterceptionMethod("executeUpdate", "(Ljava/lang/String;[I)I"),
                new InterceptionMethod("executeUpdate", "(Ljava/lang/String;[Ljava/lang/String;)I"),
                new InterceptionMethod("execute", "()Z"),
                new InterceptionMethod("executeQuery", "()Ljava/sql/ResultSet;"),
                new InterceptionMethod("executeUpdate", "()I"),
                new InterceptionMethod("executeBatch", "()[I")
        };
    }

    /**
     * Pushes one entry for every statement call, null while CPU recording is off, so both exit
     * handlers can pop.
     */
    public void interceptionEnter(Object thiz, String className, String method, String descr, Object[] parameters) {
        // The exit handlers make the same check, so pushes and pops stay paired per thread.
        if (!implementsInterface(thiz, STATEMENT_CLASS)) {
            return;
        }
        if (Agent.isCpuRecording()) {
            // A statement with its text as argument is described by the text, a prepared
            // statement by itself, which drivers print as their SQL.
            Object statement = parameters != null && parameters.length > 0 && parameters[0] instanceof String ? parameters[0] : thiz;
            StatementInfo statementInfo = new StatementInfo(String.valueOf(statement));
            AnnotationHandler.fillAnnotationInfo(statementInfo, true);
            callStack.push(statementInfo);
        } else {
            callStack.push(null);
        }
    }

    public void interceptionExit(Object thiz, String className, String method, String descr, Object returnValue) {
        // This is the same check as on entry, so only calls that pushed also pop.
        if (!implementsInterface(thiz, STATEMENT_CLASS)) {
            return;
        }
        StatementInfo statementInfo = (StatementInfo) callStack.pop();
        // The entry is only annotated once the stack is empty after the pop, that is, for the
        // outermost call. A null entry means recording was off at entry, so nothing is added even
        // if recording is on now.
        if (statementInfo != null && callStack.isEmpty()) {
            AnnotationHandler.calculateTime(statementInfo);
            AnnotationHandler.addAnnotation(statementInfo, true);
        }
    }

    public void interceptionExceptionExit(Object thiz, String className, String method, String descr, Throwable t) {
        if (!implementsInterface(thiz, STATEMENT_CLASS)) {
            return;
        }
        // A statement that throws only pops its entry; no annotation is added for it.
        callStack.pop();
    }

    /**
     * Payload holding the statement. Type -1 matches the interceptor's getKind.
     */
    private static class StatementInfo extends BasePayloadInfo {
        private String description;

        public StatementInfo(String description) {
            this.description = description;
        }

        public int getType() {
            return -1;
        }

        public String getDescription() {
            return description;
        }
    }
}
