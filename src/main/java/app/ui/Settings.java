/*
 * Keeps one static Properties table of settings, read by init from settings.ini under
 * APPDATA/folder/subFolder and written back by save. init must run first, since the table is null
 * until then. Getters fall back to their default and also put it into the table, so the next save
 * writes it to the file. save first calls saveState on every registered listener so they can push
 * their values in, then writes the whole table. Load and save failures are printed, not thrown.
 */
package app.ui;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/** Loads and saves settings in a settings.ini file */
public class Settings{

   /** Properties from .ini file */
   private static Properties properties; 
   /**
    * Set by init and read by getSettingsFile to build the settings directory path.
    */
   private static String folder, subFolder; 
   /**
    * register appends without a duplicate check, so an object registered twice gets saveState
    * twice per save.
    */
   private static ArrayList listeners = new ArrayList(); 

   public final static void register( SettingsAware sa ){
      listeners.add( sa ); 
   }

   public final static void init( String s1, String s2 ){
      properties = new Properties(); 
      folder = s1; 
      subFolder = s2; 
      // If loading fails, for example before the file first exists, the table stays empty and
      // every getter returns its default.
      File f = getSettingsFile(); 
      try( InputStream is = 
            new BufferedInputStream( new FileInputStream( f ) ) ){
         properties.load( is ); 
         System.out.println( "Initializing from " + f.getAbsolutePath() ); 
      }
      catch( Exception ex ){
         System.out.println("NOTE: Failed to load " + f.getAbsolutePath()
               + ", using default configuration! (" + ex + ")" ); 
      }
   }

   public final static File getSettingsFile(){
      // Without APPDATA the path becomes "/folder/subFolder", rooted at the file system root.
      String appdata = System.getenv().get( "APPDATA" ); 
      if( appdata == null ){
         appdata = ""; 
      }

      File dir = new File( appdata + "/" + folder + "/" + subFolder ); 
      // The mkdirs result is ignored; if it fails, opening the file fails later and init or save
      // reports it.
      dir.mkdirs(); 
      return new File( dir, "settings.ini" ); 
   }

   public final static String getString( String key, String def ){
      String s = properties.getProperty( key ); 
      if( s == null ){
         // A null default is returned but not stored, because Properties does not accept null
         // values.
         if( def != null ){
            properties.setProperty( key, def ); 
         }
         return def; 
      }
      else{
         return s; 
      }
   }

   public final static void save(){

      // Call save state for all listeners
      Iterator it = listeners.iterator();
      while( it.hasNext() ){
         SettingsAware sa = (SettingsAware)it.next(); 
         sa.saveState(); 
      }

      File f = getSettingsFile();
      try( OutputStream os = new FileOutputStream( f ) ){
         properties.store( os, "" ); 
         System.out.println( "Saved settings to " + f ); 
      }
      catch( Exception ex ){
         System.out.println("NOTE: Failed to save " + f.getAbsolutePath()
               + "! (" + ex + ")" ); 
      }
   }

   public final static boolean getBoolean( String key, boolean def ){
      String s = properties.getProperty( key ); 
      if( s != null ){
         // parseBoolean gives true only for "true" in any letter case; any other stored text reads
         // as false.
         return Boolean.parseBoolean( s ); 
      }
      else{
         properties.setProperty( key, Boolean.toString( def ) ); 
         return def; 
      }
   }

   public final static int getInt( String key, int def ){
      String s = properties.getProperty( key ); 
      if( s != null ){
         // A non-numeric stored value throws NumberFormatException to the caller instead of
         // falling back to the default.
         return Integer.parseInt( s ); 
      }
      else{
         properties.setProperty( key, Integer.toString( def ) ); 
         return def; 
      }
   }

   public final static void setInt( String key, int value ){
      properties.setProperty( key, Integer.toString( value ) ); 
   }

   public final static void setString( String key, String s ){
      // Null or empty removes the key, so a later getter returns its default again.
      if( s == null || s.equals("") ){
         properties.remove( key ); 
      }else{
         properties.setProperty( key, s ); 
      }
   }
}
