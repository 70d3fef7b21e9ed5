/*
 * Shows an image in a borderless modal dialog sized to that image, painting nothing else; a
 * DismissListener on mouse clicks handles dismissal.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/** The splash dialog which can be clicked to dismiss the dialog */
public class SplashDialog extends ButtonDialog{

   private Image image; 

   public SplashDialog( Image image ){

      this.image = image; 
      super.setUndecorated( true );

      // If the image is not fully loaded yet, getWidth and getHeight return -1.
      setSize( new Dimension(
            image.getWidth( this ),
            image.getHeight( this ) ) );

      addMouseListener( new DismissListener( this ) ); 
      
      // Set modal
      setModal( true ); 
   }

   @Override
   public final void paint( Graphics g ){
      g.drawImage( image, 0, 0, this );
   }

   @Override
   public final boolean canClose(){
      return false; 
   }
}
