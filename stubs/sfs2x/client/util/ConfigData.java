/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: where the
 * stand-in client connects. The stand-in speaks plain TCP to the host and port only, so the
 * zone (sent again with the login), HTTP, UDP and BlueBox settings change nothing.
 */
package sfs2x.client.util;

public class ConfigData {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setZone(String zone) {
    }

    public void setHttpPort(int httpPort) {
    }

    public void setUdpHost(String udpHost) {
    }

    public void setUseBBox(boolean useBBox) {
    }

    public void setBboxPollingRate(int bboxPollingRate) {
    }
}
