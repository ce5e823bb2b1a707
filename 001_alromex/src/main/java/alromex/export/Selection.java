/*
 * Holds clipboard payloads keyed by data flavor, so several media contexts can contribute to one
 * transfer: MediaContext.output passes one instance to each context's addClipboardData and then
 * sets it on the system clipboard.
 */
package alromex.export;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Selection implements Transferable {
    private final HashMap<DataFlavor,Object> data=new HashMap<DataFlavor,Object>();
    private final ArrayList<DataFlavor> flavors=new ArrayList<DataFlavor>();
    
    /**
     * Null data is dropped, so no flavor is advertised without content. Adding a flavor again
     * replaces its data but lists the flavor a second time.
     */
    public void addFlavor(DataFlavor df,Object clipData) {
        if (clipData==null)
            return;
        data.put(df,clipData);
        flavors.add(df);
    }
    
    public void removeAll() {
        data.clear();
        flavors.clear();
    }
    
    public DataFlavor[] getTransferDataFlavors() {
        return flavors.toArray(new DataFlavor[flavors.size()]);
    }
    public boolean isDataFlavorSupported(DataFlavor flavor) { return data.containsKey(flavor); }
    
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        Object val=data.get(flavor);
        if (val==null)
            throw new UnsupportedFlavorException(flavor);
        return val;
    }
}
