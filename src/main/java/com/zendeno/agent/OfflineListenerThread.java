package com.zendeno.agent;

/**
 * Daemon thread that enters the agent's communication loop for the given port.
 */
final class OfflineListenerThread extends Thread {
    private final int port;

    OfflineListenerThread(String name, int port) {
        super(name);
        this.port = port;
        setDaemon(true);
    }

    public void run() {
        // Unlike the default communication thread, which passes port 0, this listens on the given
        // port.
        Agent.enterCommunication(AnnotationHandler.getJavaCollector(), port);
    }
}
