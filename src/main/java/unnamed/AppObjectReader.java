package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

final class AppObjectReader extends DataReader {
    
    public AppObjectReader(DataInputStream in) {
        super(in);
    }
    
    /**
     * Falls back to the application's own packages when the base resolver returns null.
     */
    public Class classForName(String name) throws ClassNotFoundException, HessianServiceException {
        Class c = super.classForName(name);
        
        if(c != null) {
            return c;
        }
        // otherwise resolve the short name in the exception or data package
        String shortName = name.substring(name.lastIndexOf('.') + 1);
        String packageName;
        // A short name containing "Exception" is looked up in the exception package, and any other
        // name in the data package. For example, "a.b.SessionException" resolves to
        // drarevan.product.hozom.exception.SessionException.
        if(shortName.indexOf("Exception") != -1) {
            packageName = "drarevan.product.hozom.exception";
        }else {
            packageName = "drarevan.product.hozom.data";
        }
        
        c = Class.forName(packageName + "." + shortName);
        
        if(c != null) return c;
        
        throw new HessianServiceException("class is not resolvable");
    }
    
    public Object readObject(Class cl) throws IOException,
            IllegalAccessException, InstantiationException, HessianServiceException {
        return super.readObject(cl);
    }
    
}
