/*
 * Exports chosen RMS record stores of the suite to a file and imports them back, using a
 * multiple-choice list of store names and a form holding the file path. A list command picks the
 * mode and adds Backup or Restore to the form. That command on the form reads the path and runs
 * salvar or restaurar, while delete removes the checked stores outright. Each result comes back as
 * an alert over the list, and after an import or delete the list is rebuilt so that its indices
 * keep matching storeNames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RMSBackup extends MIDlet implements CommandListener
{
    Display tela = Display.getDisplay(this); 
    Form forma;
    List lista;
    TextField texto;
    Command Backup, Restore, Exit, Back, delete;
    String NomeDoApp, URL;
    String[] storeNames, selectedNames;
    /**
     * backupMode tells Back which of the two form commands to take off; removed records that
     * loadRMS has taken Backup and delete off the list.
     */
    boolean backupMode = false, removed = false;
   
  
    public void startApp() 
    { 
    }

    public void pauseApp()
    {           
    }

    public void destroyApp(boolean incondicional) 
    {        
    }
  
    /**
     * Appends the name of each existing record store to the list, with Backup and delete off the
     * list while it fills; callers clear the list first, so list index i is storeNames[i].
     */
    protected void loadRMS() 
    {
        if(!removed)
        {
            lista.removeCommand(Backup);
            lista.removeCommand(delete);
            removed = true;
        };
        try 
        {
            storeNames = RecordStore.listRecordStores();
            if(storeNames == null)return;
            for (int i = 0; i < storeNames.length; i++)lista.append(storeNames[i] , null);
        }
        catch (Exception e){};
        if(removed)
        {
            lista.addCommand(Backup);
            lista.addCommand(delete);
            removed = false;
        };
    };
  
    /**
     * Collects the names whose list entries are checked, relying on list order matching
     * storeNames, and leaves selectedNames null when none is checked, which callers test before
     * acting.
     */
    protected void getSelected() 
    {
        java.util.Vector selected = new java.util.Vector();        
        for (int i = 0; i < storeNames.length; i++) 
        {
            if (lista.isSelected(i)) selected.addElement(storeNames[i]);                       
        };        
        
        selectedNames = null;
        if(selected.isEmpty())selected = null;
        else
        {
            selectedNames = new String[selected.size()];
            selected.copyInto(selectedNames);
            selected.removeAllElements();
            selected = null;
        };
    };
  
    /**
     * Writes a fixed header int and the store count, then for each store its UTF name, its next
     * record ID and one entry per ID from 1 below it. Each entry is the ID, '+', the length and
     * the bytes, or the ID and '-' when reading the record fails, as for a deleted ID. A store
     * with next ID 4 whose record 2 was deleted gives entries 1 '+', 2 '-', 3 '+'.
     */
    protected void salvar() 
    {
        FileConnection file = null;
        DataOutputStream data = null;
        RecordStore rs = null;
        try 
        {
            file = (FileConnection) Connector.open("file:///".concat(URL));
            // An existing file is deleted and created again, so the export replaces it instead of
            // writing over part of the old content.
            if(file.exists()) file.delete();
            file.create();
            data = file.openDataOutputStream();
            
            data.writeInt(0x524D5300);
            data.writeInt(selectedNames.length);
            
            for (int i = 0; i < selectedNames.length; i++) 
            {
                // Opened without create, so a name that no longer exists throws and ends the
                // export in the catch below.
                rs = RecordStore.openRecordStore(selectedNames[i], false);
                
                int nextId = rs.getNextRecordID();                
                data.writeUTF(selectedNames[i]);                
                data.writeInt(nextId);
                
                for(int j = 1; j < nextId; j++)
                {
                    try 
                    {
                        byte[] tmp = new byte[rs.getRecordSize(j)];
                        rs.getRecord(j, tmp, 0);

                        data.writeInt(j);
                        data.writeChar('+');
                        data.writeInt(tmp.length);
                        data.write(tmp, 0, tmp.length);
                    } 
                    catch (Exception ec) 
                    {
                        data.writeInt(j);
                        data.writeChar('-');
                    };
                };
                rs.closeRecordStore();                    
            };
            data.close();
            file.close();
            msg("ЭКСПОРТИРОВАНО!");
        }
        catch (Exception e)
        {
            // What the failed export left open is closed; a null or closed one throws here.
            try{rs.closeRecordStore();}catch(Exception ex){};
            try{data.close();}catch(Exception ex){};
            try{file.close();}catch(Exception ex){};
            msg(e.toString());
        };  
    };
  
    /**
     * Reads the format salvar writes and rebuilds each store from empty, returning early with an
     * alert when the file is missing or its first int is not the header.
     */
    protected void restaurar() 
    {      
        FileConnection file = null;
        DataInputStream data = null;
        RecordStore rs = null;
        try 
        {
            file = (FileConnection) Connector.open("file:///".concat(URL));
            if(!file.exists())
            {
                file.close();
                msg("Файл не найден!");
                return;
            };
            
            data = file.openDataInputStream();
            
            if(data.readInt() != 0x524D5300)
            {
                data.close();
                file.close();
                msg("Этот файл не Backup!");
                return;
            };
            
            int numero = data.readInt();
            for(int i = 0; i < numero; i++)
            {
                String storeName = data.readUTF();
                // The old store is deleted first so the new one numbers its records from 1, which
                // lets the added records take the same IDs the exported ones had.
                try{RecordStore.deleteRecordStore(storeName);}catch(Exception e){};
                rs = RecordStore.openRecordStore(storeName, true);
                int nextId = data.readInt();
                for(int j = 1; j < nextId; j++)
                {
                    // The stored ID is skipped; the loop position gives the ID instead.
                    data.readInt();      
                    char operador = data.readChar();
                    // A record is added for every ID, deleted ones included, and a '-' entry
                    // deletes it again at once so later records keep their IDs; entries 1 '+', 2
                    // '-', 3 '+' leave records 1 and 3.
                    int recordId = rs.addRecord(null,0,0);
                    if(operador == '+')
                    {
                        byte[] tmp = new byte[data.readInt()];
                        data.readFully(tmp,0,tmp.length);
                        rs.setRecord(recordId,tmp,0,tmp.length);
                    }
                    else rs.deleteRecord(recordId);
                };                    
                   rs.closeRecordStore();  
            };
            data.close();
            file.close();
            msg("ИМПОРТИРОВАНО!");
        }
        catch (Exception e)
        {
            // A store left open would survive the next import's delete and take its records.
            try{rs.closeRecordStore();}catch(Exception ex){};
            try{data.close();}catch(Exception ex){};
            try{file.close();}catch(Exception ex){};
            msg(e.toString());
        };        
    };
  
    /**
     * The alert waits for the user, after which the list comes back.
     */
    protected void msg(String msg)
    {
        final Alert alerta = new Alert("Оповещение");
        alerta.setTimeout(Alert.FOREVER);
        alerta.setString(msg);
        // Shown after the events already queued, such as a command menu giving back its screen.
        tela.callSerially(new Runnable()
        {
            public void run()
            {
                tela.setCurrent(alerta, lista);
            }
        });
    };
   
    /**
     * Commands are told apart by the screen they came from, since Backup and Restore sit on both
     * the list and the form.
     */
    public void commandAction(Command c, Displayable d)
    {       
        if(d == lista)
        {
            if(c == Backup)
            {
                // Only the chosen action is put on the form next to Back, and it is taken off
                // again when it runs or on Back.
                forma.addCommand(Backup);
                backupMode = true;
                tela.setCurrent(forma);
            }
            else if(c == Restore)
            {
                forma.addCommand(Restore);
                backupMode = false;
                tela.setCurrent(forma);
            } 
            else if(c == Exit)
            {
                destroyApp(true);
                notifyDestroyed();  
            }
            else if(c == delete)
            {
                getSelected();
                if(selectedNames == null)msg("Сначала отметьте нужное!");
                else delete();
            };
        }
        else if(d == forma)
        {
            if(c == Backup)
            {
                URL = texto.getString();        
                getSelected();
                forma.removeCommand(Backup);
                if(selectedNames == null)msg("Сначала отметьте нужное!");
                else salvar();
            }
            else if(c == Restore)
            {
                // After an import the list is emptied and filled again, since stores may have been
                // replaced or added.
                URL = texto.getString();
                forma.removeCommand(Restore);
                restaurar();
                lista.deleteAll();
                loadRMS();
                System.gc();
            }
            else if(c == Back)
            {
                if(backupMode)forma.removeCommand(Backup);
                else forma.removeCommand(Restore);                         
                tela.setCurrent(lista);
            };  
        };
    };
    
    /**
     * Deletes the checked stores in order; the first failure stops the loop and shows its message,
     * and the list is refreshed either way.
     */
    protected void delete()
    {
        try 
        {
            for (int i = 0; i < selectedNames.length; i++) RecordStore.deleteRecordStore(selectedNames[i]);
            msg("УДАЛЕНО!");
        }
        catch (Throwable e){msg(e.toString());};
        lista.deleteAll();
        loadRMS();
        System.gc();
    };
    
    protected String model()
    {
        String modelo = System.getProperty("microedition.platform").toLowerCase();

        if (modelo.indexOf("lg") != -1) return "card/";
        else if (modelo.indexOf("samsung") != -1) return "memorycard/";
        return "E:/";
    };
  
    public RMSBackup() 
    {
        NomeDoApp = this.getAppProperty("MIDlet-Name");
        lista = new List(NomeDoApp,List.MULTIPLE);
        Exit = new Command("ВЫХОД",Command.EXIT,1); 
        Backup = new Command("ЭКСПОРТ \u0412\u0410\u0421\u041aU\u0420",Command.ITEM,0); 
        delete = new Command("УДАЛИТЬ",Command.ITEM,0);
        Restore = new Command("ИМПОРТ \u0412\u0410\u0421\u041aU\u0420",Command.ITEM,0);        
        lista.addCommand(Backup);
        lista.addCommand(Restore);
        lista.addCommand(delete);
        lista.addCommand(Exit);
        lista.setCommandListener(this); 
        
        Back = new Command("НАЗАД",Command.CANCEL,1); 
        forma = new Form(NomeDoApp);
        // The field starts with the platform folder, the MIDlet name and .sav, and holds up to 50
        // characters.
        texto = new TextField("Путь (экспорт/импорт):", model().concat(NomeDoApp).concat(".sav"), 50, TextField.ANY);
        forma.append(texto);
        forma.addCommand(Back);
        forma.setCommandListener(this);  
        
        loadRMS();
        tela.setCurrent(lista);  
    };
}
