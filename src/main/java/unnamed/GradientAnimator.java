/*
 * Animates an OutlineLabel on its own thread while the label's animating flag stays set. Each pass
 * either advances animationStep by 10 for effect 3, or for effect 4 blends the two gradient
 * colours into the foreground; it then repaints and sleeps animationSteps milliseconds.
 */
package unnamed;

import java.awt.Color;

class GradientAnimator extends Thread {
	
	final OutlineLabel panel;
	
	GradientAnimator(final OutlineLabel panel)
	{
		this.panel = panel;
	}
	
	double phase = 0;
	@Override
	public void run()
	{
		final Settings4[] cfgFile = SettingsRegistry.getAll();
		if(cfgFile == null && !panel.animating)
		{
			return;
		}
		do
		{
			if(panel.effect == 3)
			{
				panel.animationStep+=10;
			}
			else if(panel.effect == 4 && panel.gradientPaint != null)
			{
				phase+=Math.PI/10;
				double val = Math.cos(phase);
				// s1 and s2 always sum to 1: at phase 0 the colour is color1, at phase π it is
				// color2, and 20 steps of π/10 make one full cycle.
				double s1 = (1+val)/2;
				double s2 = (1-val)/2;
				
				phase = phase%(Math.PI*2);
				
				final Color c1 = panel.gradientPaint.getColor1();
				final Color c2 = panel.gradientPaint.getColor2();
				
				final int r = Math.min(Math.max((int)(c1.getRed()*s1+c2.getRed()*s2),0),255);
				final int g = Math.min(Math.max((int)(c1.getGreen()*s1+c2.getGreen()*s2),0),255);
				final int b = Math.min(Math.max((int)(c1.getBlue()*s1+c2.getBlue()*s2),0),255);

				panel.setForeground(new Color(r, g, b));
			}
	
			panel.repaint();
			try {
				sleep(panel.animationSteps);
			} catch (final InterruptedException e) {
				if (cfgFile == null) {
					return;
				}
			}
		}
		while(panel.animating);
	}

}
