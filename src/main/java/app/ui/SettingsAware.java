package app.ui;

/** Implemented by parts that keep their own state in the settings */
public interface SettingsAware{

   /** Writes the state into Settings; called just before the settings are saved */
   void saveState(); 
}
