/*
 * Puts a Viewport2 into a hidden 1200 by 700 frame at the screen origin, titled with the
 * viewport's view title or an empty string. It is disposed on close and gets a
 * SceneFrameWindowListener, and the caller must make it visible.
 */
package unnamed;

import javax.swing.JFrame;

public class SceneFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
	Viewport2 scene = null;
	public Viewport2 getScene()
	{
		return this.scene;
	}
	public SceneFrame(Viewport2 scene2)
	{
		this.scene = scene2;
		add(this.scene);
		int offset[] = new int[] {0, 0};
		int frameWidth = 1200;
		int frameHeight = 700;
		float scale = 4;

		setBounds(offset[0], offset[1], frameWidth, frameHeight);
		String tab = "";
		if (this.scene.getViewTitle() != null)
		{
			tab = this.scene.getViewTitle();
		}
		this.setTitle(tab);
		this.setVisible(false);	
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(new SceneFrameWindowListener(this));
	}

}
