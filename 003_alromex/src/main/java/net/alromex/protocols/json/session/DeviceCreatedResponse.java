/*
 * Hello reply that also carries a newly created device, printed ahead of the inherited hello text.
 */
package net.alromex.protocols.json.session;

public class DeviceCreatedResponse extends HelloResponse {
    
    private DeviceCreatedMsg newdevice;
    
    public DeviceCreatedMsg getNewdevice () {
        return newdevice;
    }
    
    public void setNewdevice (DeviceCreatedMsg pNewdevice) {
       newdevice = pNewdevice; 
    }
    
    /**
     * Output nests as Hello[device Hello[session Hactar[http=...]]], because super.toString is the
     * hello form.
     */
    public String toString () {
        return "Hello[" + (newdevice != null ? newdevice : "") + super.toString() + "]";
    }

}
