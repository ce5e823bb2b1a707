package net.alromex.protocols.json.session;

/**
 * The device that the server created for this client: its id and name.
 */
public class DeviceCreatedMsg {

    private String id;
    private String name;

    public String getId () {
        return id;
    }

    public String getName () {
        return name;
    }

    public String toString () {
        return "Device[id=" + id + ",name=" + name + "]";
    }
}
