/*
 * Carries one phonebook change (a vector of contact sync entries, an integer version and a
 * timestamp) and converts it to and from a keyed field stream. onResult writes the three fields as
 * name/value pairs. deserialize reads such pairs back in any order until the reader is exhausted,
 * then returns the same instance.
 */
package drarevan.product.hozom.data;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import unnamed.BufferReader;
import unnamed.FieldWriter;
import unnamed.Deserializable;
import unnamed.HessianServiceException;
import unnamed.ResultCallback;

public class PhonebookChange implements Deserializable, ResultCallback {
    
    private Vector contactSyncentries = new Vector();
    
    private int version;
    
    private Date timestamp;
    
    public Vector getContactSyncentries() {
        return contactSyncentries;
    }
    
    public void setContactSyncentries(Vector value) {
        contactSyncentries = value;
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    
    public int getVersion() {
        return version;
    }
    
    public void setVersion(int version) {
        this.version = version;
    }
    
    /**
     * All three pairs are written unconditionally, so a null timestamp or vector goes straight to
     * the writer. The vector is written through the writer's sink rather than a FieldWriter
     * method.
     */
    public void onResult(FieldWriter writer) throws IOException {
        writer.writeString("contactSyncentries");
        writer.sink.writeVector(contactSyncentries);
        
        writer.writeString("version");
        writer.writeInt(version);
        writer.writeString("timestamp");
        writer.writeDate(timestamp);
    }
    
    //keys
    //    contactSyncentries
    //    version
    //    timestamp
    //    ownerHID (skipped)
    public Object deserialize(BufferReader isr) throws IOException, HessianServiceException {
        String key;
        
        
        while(!isr.isAtEnd()) {
            key = isr.readString();
            
            if(key.equals("contactSyncentries")) {
                // readVector can fail with a reflection error while building its elements; each
                // such failure is rethrown as HessianServiceException carrying the original
                // message.
                try{
                    setContactSyncentries(isr.readVector());
                }catch(InstantiationException ex) {
                    throw new HessianServiceException(ex.toString());
                }catch(IllegalAccessException ex) {
                    throw new HessianServiceException(ex.toString());
                }catch(ClassNotFoundException ex) {
                    throw new HessianServiceException(ex.toString());
                }
            }else if(key.equals("version")) {
                setVersion(isr.readInt());
            }else if(key.equals("timestamp")) {
                setTimestamp(isr.readDate());
                
            }else if(key.equals("ownerHID")) {
                // The owner id is read as a long only to move the reader past it.
                isr.readLong();
            }else {
                // An unknown key stops decoding, and fields already read stay set on this object.
                throw new HessianServiceException("invalid PhonebookChange information");
            }
        }
        return this;
    }
}
