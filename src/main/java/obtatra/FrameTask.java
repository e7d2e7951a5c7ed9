/*
 * Unless the owner shows the idle screen, each timer run steps a shared frame counter and moves
 * the owner's panel, then requests a repaint in every case.
 */
package obtatra;

import com.nokia.mid.ui.FullCanvas;

import java.util.TimerTask;

// Periodic task that advances the panel slide animation and repaints the canvas.
class FrameTask extends TimerTask
{
	Bird owner;
	int tick;
	int phase;
  	
    FrameTask(Bird skid)
    {
        owner = skid;
    }

    public void run()
    {
		if(owner.screen != ww_Main.idleScreen)
        {
	        
	        Bird.frameCounter++;
			// The counter wraps from 41 to 0, so it cycles through 0..40.
			if(Bird.frameCounter > 40)
				Bird.frameCounter = 0;
	        if(owner.closing != 1)
            {
	            // Opening slides right 16 per tick, clamped at width/2 - 2; width 176 stops at 86.
	            if(owner.panelX < owner.width / 2 - 2)
                    owner.panelX += 16;
	            
				if(owner.panelX > owner.width / 2 - 2)
		    		owner.panelX = (byte)(owner.width / 2 - 2);
            } else
	        if(owner.panelX < (-(owner.width / 2)) + 3)
            {
	            if(owner.selection == ww_Main.exitSelection)
		        	owner.screen = ww_Main.idleScreen;
	            
				owner.closing = 0;
            } else
            	owner.panelX -= 16;
	        if(owner.selection == 0 && owner.closing != 1)
            {
	            // The expression height - (height - 64) equals 64, so panelY steps by 6 toward
	            // that cap.
	            if(owner.panelY < owner.height - (owner.height - 64) && owner.panelY < owner.height - 64)
                    owner.panelY += 6;
	            else
                    owner.panelY = (byte)(owner.height - (owner.height - 64));
            }
	        // While closing, the panel also lifts 16 per tick until it reaches -40 or less.
	        if(owner.panelY > -40 && owner.closing == 1)
                owner.panelY -= 16;
        }
		((FullCanvas)owner).repaint();
    }
}
