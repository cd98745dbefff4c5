package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import looksoft.Main;

/**
 * Full-screen canvas that lays out the profile form, message boxes and title menu in a fixed
 * 208×208 area; every coordinate below assumes that size.
 */
public final class ChatCanvas extends FullCanvas {

	private static final int[][] layoutTable = new int[][]{
			{0, 156, 0x9F, 0x53, 0x167, 0xA1},
			new int[]{0, 0, 0, 0},
			new int[]{0, 0, 0, 0},
			new int[]{0, 116, 123, 0x40, 0x12B, 0x99, 0x167, 112}, 
			new int[]{0, 83, 129 , 24, 190, 50, 250, 24, 359, 65},
			new int[]{0, 131-3,      127+3, 66, 191, 90, 233, 72, 359, 125}
	}; 

	private static int highlightColor = 0xFEFEFE;

	public Hashtable imageCache = new Hashtable();

	/**
	 * Horizontal midpoint of the 208-pixel-wide area.
	 */
	private int centerX = 208/2;

	public static boolean cursorBlink = false;

	private BitmapFont font;
    private static BitmapFont font2;

    private CanvasState canvasState;

	private Session session = null;
    private static Avatar profile = null;
    private boolean dirty = false;

    private Main midlet;
    private long startTime = baseTime;
    
    private static boolean busy = false;

	private int screenState = -1;
	private static int[] iconIds;
	private static int[] pixelBuffer;
	private static int[] menuMyProfile;
	private static int iconWidth;

	private int pageIndex = 0;
	private int currentIcon = 0;
	private Image bottomBar = null;
	private static int[] emailText;
	private static int[] frameTable;
	private static int[][] cellRows;
	private static int[][] animTable;
	private static int[][] avatarFrames;

	private int menuSelection = 0;
	private int countryIndex = 0;
	private boolean editing = false;

	private boolean alertVisible;
	private long messageTime;

	private TextInput inputField;
	
	/**
	 * Paints the profile or registration form. screenState 12 uses the profile title and bottom
	 * label, and 18 adds the email row. Rows are 19 px apart starting at y=52, and the highlight
	 * bar moves by the same step.
	 */
	private void paintForm(Graphics g)
	{
		BitmapFont f = font2;
		g.setColor(0x4F9FB1);
		g.fillRect(0, 0, 208, 208);

		g.setColor(highlightColor);
		g.drawImage(loadImage("menu_background"), 0, 0, 20);


		// Header width is title width plus one icon plus a 5 px gap. For example, an 80 px title
		// and a 20 px icon give 105, so the header starts at (208-105)>>1 = 51.
		int width = font.textWidth(screenState == 12 ? menuMyProfile : canvasState.toGlyphs("Register"))+ iconWidth +5;


		// Picks one frame from the horizontal icon strip. currentIcon 1 selects the frame at
		// offset 0.
		drawClippedImage(g, loadImage("menu_icons"), (208-width)>>1, 13, iconWidth, loadImage("menu_icons").getHeight(),(currentIcon - 1) * iconWidth, 0);
		font.drawText(g, screenState == 12 ? menuMyProfile : canvasState.toGlyphs("Register"),  ((208-width)>>1)+ iconWidth + 5, 13, 20);
		
		// Anchor 6 is LEFT|VCENTER, so the bar is centred on the row's y minus half a line height.
		g.drawImage(loadImage("bar"), 0, 52+menuSelection*19-(f.lineHeight>>1), 6);		

		int startY = 52;
		int startX = 17;
		
		
		// Values start after the label column. The expression 2*w/2 used in some rows equals w
		// exactly in int arithmetic, so all value columns line up at x + width of cellRows[5].
		int x = startX + f.stringWidth("-");
		for(int i = 0; i < cellRows.length; i++)
		{
			// On the registration screen the last row's label comes from emailText instead of
			// cellRows.
			if(screenState == 18 && i==cellRows.length-1)
				f.drawText(g, emailText, startX, startY + i * 19, 36);
			else
				f.drawText(g, cellRows[i], startX, startY + i * 19, 36);
			
			
			switch(i)
			{
		
			case 0: // nick
				if(editing && menuSelection==0)
				{
					inputField.update();
					// Shows the caret "|" only on blink-on frames and only when inputField.mode is
					// not 2.
					if(inputField.mode== 2 || !cursorBlink)
						drawWrappedText(g, inputField.text, f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					else					
						drawWrappedText(g, inputField.text +"|", f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					
				}
				else
					if(profile.nick!=null)
					{
						drawWrappedText(g, profile.nick, f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					}
				break;
			case 1: // password

				if(editing && menuSelection==1)
				{
					inputField.update();
					if(inputField.mode== 2 || !cursorBlink)
						drawWrappedText(g, inputField.text, f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					else
						drawWrappedText(g, inputField.text +"|", f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					
				}
				else
				if(profile.password!=null)
				{
					// Masks the password with one '*' per character, so only its length is shown.
					StringBuffer strPassword = new StringBuffer();
					for(int j =0;j<profile.password.length();j++)
						 strPassword.append("*");
					drawWrappedText(g, strPassword.toString(), f, x+2*f.textWidth(cellRows[5])/2 , startY + i * 19-f.lineHeight, false);
				}
				break;
				case 2: // gender
					if(profile.male)
						drawWrappedText(g, "Male", f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					else
						drawWrappedText(g, "Female", f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					break;
				case 3: // age
					if(editing && menuSelection==3)
					{
						drawWrappedText(g, inputField.text, f,  x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, true);
		
					}
  					else
						drawWrappedText(g, ""+profile.age, f,  x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					break;
				case 4: // country

					if(editing && menuSelection==4)
					{
						// While editing, the country is shown from avatarFrames[countryIndex].
						// getCountryName must keep the same index order as these entries.
						f.drawText(g, avatarFrames[countryIndex], x+f.textWidth(cellRows[5]), startY + i * 19 , 36);
					}
					else
						drawWrappedText(g, profile.country, f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					break;
				case 5:
					if(editing && menuSelection==5)
					{	
						inputField.update();
						if(inputField.mode== 2 || !cursorBlink)
							drawWrappedText(g, inputField.text, f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
	 					else
							drawWrappedText(g, inputField.text+"|", f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					}
					else
						if(profile.description!=null)
					{
						// Space left between the value column and the right screen edge.
						int diff = 208 - (x+f.textWidth(cellRows[5]));
						
						// too long for the row: clip it and append an ellipsis
						if(!(f.stringWidth(profile.description)<diff))
						{
							// Narrows the clip by the width of " ..." so the ellipsis drawn at the
							// right edge never overlaps the text.
							int newClipWidth = diff - f.stringWidth(" ...");
							int newClipHeight = f.lineHeight;

							g.setClip(x + f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, newClipWidth, newClipHeight);
							drawWrappedText(g, ""+profile.description, f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
							// Resets the clip to the full screen, or the ellipsis and everything
							// painted after it would be cut off.
							g.setClip(0, 0, 208, 208);
							drawWrappedText(g, "...", f, 208 -f.stringWidth(" ..."), startY + i * 19-f.lineHeight, false);
						}
						else
							drawWrappedText(g, ""+profile.description, f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);

					}

					break;
				case 6: // email
					// The email row exists only on the registration screen.
					if(screenState != 18)
						break;
					
					
					if(editing && menuSelection==6)
					{
						inputField.update();
						if(inputField.mode== 2 || !cursorBlink)
							drawWrappedText(g, inputField.text, f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
	 					else
							drawWrappedText(g, inputField.text+"|", f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					}
					else
						if(profile.email!=null)
					drawWrappedText(g, ""+profile.email, f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					break;
					
			}
		}

      
		// A message raised by showMessage hides itself once 2000 ms have passed. Other messages
		// show for 3000 ms after messageTime, so setting messageTime to 0 hides them at the next
		// paint.
		if(alertVisible)
		{
			
			if(errorMessage!=null)
				paintMessage(g);
			if((System.currentTimeMillis() - messageTime)> 2000)
				alertVisible = false;

		}
		else
			if(errorMessage!=null && (System.currentTimeMillis() - messageTime)<3000)
				paintMessage(g);

		// The back button is drawn centred (anchor 3) a quarter of the width difference of the two
		// bottom-bar images in from the left, halfway up the bottom bar.
		if(showBack)

			g.drawImage(loadImage("back_button"), (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth())>>2, 208-(loadImage("bottom_bar").getHeight()>>1), 3);
		else
			g.drawImage(bottomBar, 0, 208-bottomBar.getHeight(), 20);

		g.setColor(highlightColor);
		if(screenState == 12)
			font.drawText(g, bottomBarData, 207, 207, 40);
		else
			font.drawText(g, canvasState.toGlyphs("Register"), 207, 207, 40);
	}
	
    /**
     * Shows a self-hiding message and starts worker task 45. Any exception is only printed.
     */
    public final void showMessage(final String message) {
    	try
        {
    		errorMessage = message;
    		alertVisible = true;
            messageTime = System.currentTimeMillis();
    		new Worker(this, 45).start();

        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
	private boolean showBack = false;

   
   private int scrollOffset = 0;

	private String errorMessage = null;

	private static int[] bottomBarData;

	/**
	 * Key handler. Soft keys, and the 4 and 5 digit keys while editing, are handled before game
	 * actions; each branch repaints.
	 */
	private void handleKey(int key)
	{
		// Left soft key (FullCanvas.KEY_SOFTKEY1). While editing it only leaves edit mode, so the
		// text typed is not stored in the profile. Otherwise it returns to screen 3 and clears the
		// form state and any message.
		if(key == -6 || key == 6)
		{
			if(editing)
			{
				editing = false;
				
			}
			else
			{
				screenState = 3;
				editing = false;
				menuSelection = 0;
				alertVisible = false;
				errorMessage = null;
				messageTime = 0;
			}
			repaint();
			return;
		}
		// Right soft key (FullCanvas.KEY_SOFTKEY2) saves, but only when no field is being edited.
		if((key == -7 || key == 7) && !editing)
		{
			saveProfile();
			
			session.profile = profile;

			if(screenState == 18 && !isEnabled())
			{
				System.out.println("register");
				// Only empty strings are rejected here; a null field passes this check. The age
				// must be above 0.
				if("".equals(profile.nick) 
						|| "".equals(profile.password) 
						|| "".equals(profile.description) 
						|| "".equals(profile.email) 
						|| "".equals(profile.country) 
						|| profile.age<=0
						)
				{
					errorMessage = "Please specify all fields";
					messageTime = System.currentTimeMillis();
				}
				else
					new Worker(this, 51).start();
					
			}
			else  if("".equals(profile.description) && "".equals(profile.country) )
			{				
				errorMessage = "Profile saved";
				alertVisible = true;
	            messageTime = System.currentTimeMillis();
	    		new Worker(this, 45).start();
			}
			else
				new Worker(this, 50).start();
			repaint();
			return;
		}
			
		
		// Digit keys 5 and 4 are swallowed while editing so getGameAction cannot turn them into
		// FIRE or LEFT.
		if(key == 53 && editing)
		{   
			repaint();
			return;
		} 
		if(key == 52 && editing)
		{   
			repaint();
			return;
		} 
		
		
		// Any further key hides a pending error message.
		messageTime = 0;
		

		switch(getGameAction(key))
		{

		// UP key
		case Canvas.UP:
			
			// When not editing, UP and DOWN move the highlight and wrap between row 0 and the last
			// row. While editing they step the country index instead.
			if(!editing)
			if(menuSelection == 0)
				menuSelection = (screenState == 12 ? cellRows.length - 1 : cellRows.length - 1);
			else
				menuSelection--;
			else
			{
				if(menuSelection==4)
				{
					System.out.println("parameter: "+menuSelection);
					countryIndex--;
					countryIndex = wrapIndex(countryIndex, avatarFrames.length-1);
					
				}
			}
			break;

		case Canvas.DOWN:
			
			if(!editing)
			if(menuSelection == (screenState == 12 ? cellRows.length - 1 : cellRows.length - 1))
				menuSelection = 0;
			else
				menuSelection++;
			else
			if(menuSelection==4)
			{
				countryIndex++;
				countryIndex = wrapIndex(countryIndex, avatarFrames.length-1);
				
				
			}
			break;

		case Canvas.LEFT:
			if(editing && inputField != null)
				inputField.backspace();
			break;

		case Canvas.RIGHT:
			// Cycles pageIndex through 0, 1, 2.
			if(pageIndex == 2)
				pageIndex = 0;
			else pageIndex++;
			break;

		case Canvas.FIRE:
			// FIRE toggles editing for the selected row. The first press seeds a TextInput with
			// the current value, and the second press stores the result.
			switch(menuSelection)
			{

				case 6:
						if(screenState == 18)
						{
							editing = !editing;
							if(editing)
							{
								inputField = new TextInput(profile.email);
			
								new Worker(this, 32).start();
							}
							
							if(!editing && inputField != null)
							{
								String tmp = inputField.text;
								if(tmp.indexOf("@")>0 && tmp.indexOf("@",tmp.indexOf("@")+1)<0 && tmp.indexOf(".")>0 && tmp.length()>5)
								{
									System.out.println("dobry email");
									profile.email = tmp;
								}
								else
								{
									System.out.println("zly email");
									errorMessage = "Invalid email address";
									messageTime = System.currentTimeMillis();
								}
							}
						}				
						else
						{
							// On the profile screen, row 6 opens screen 19 only when busy is set.
							if(busy)
							{
								screenState = 19;
								menuSelection=0;
							}
							else
							{
								errorMessage =  "Please make a profile";
								messageTime = System.currentTimeMillis();
							}
						}
					
					break;

								
			case 5:

				midlet.changeDisplay(0);
				repaint();

				
				break;				

			case 0: // nick
			
				// The nick can be changed only while isEnabled() is false.
				if(!isEnabled())
				{
					
					editing = !editing;
	
					if(profile.nick != null && editing)
					{
						inputField = new TextInput(profile.nick);				
						new Worker(this, 32).start();
					}
					
					if(!editing && inputField != null)
					{					
						profile.nick = inputField.text;
					}
				}

				break;
			case 1: // password
			
					editing = !editing;
	
					if(profile.password != null && editing)
					{
						inputField = new TextInput(profile.password);				
						new Worker(this, 32).start();
					}
					
					if(!editing && inputField != null)
					{
						profile.password = inputField.text;
					}

				break;
			case 2: // gender
				profile.male = !profile.male;
				break;
				
			case 3: // age
				editing = !editing;
				if(editing)
				{
					
					// Age editing always starts from an empty numeric field, not the current age.
					inputField = new TextInput("", TextField.NUMERIC);
				}
				if(!editing && inputField != null)
				{
					
					try {
						// The age is kept only if it parses to a positive int. Otherwise the old
						// age stays and an error is shown.
						int age = Integer.parseInt(inputField.text);
						if(age > 0)
							profile.age = age;
						else
						{
									
							errorMessage =  "Wiek musi by\u0107 liczb\u0105 wi\u0119ksz\u0105 od 0";
							messageTime = System.currentTimeMillis();
						}
					} catch (NumberFormatException e) {
						errorMessage =  "Wiek musi by\u0107 liczb\u0105";		
						messageTime = System.currentTimeMillis();
						
					}
				}
				break;
			case 4: // country
				
				// Each FIRE on the country row stores the current selection, whether entering or
				// leaving edit mode.
				if(countryIndex<0)
					countryIndex = 0;
				editing = !editing;
				profile.country = getCountryName();
				
				break;
			}
			break;
		}
		repaint();
	}

    /**
     * Maps countryIndex to a name. Outside screenState 11 the last index of avatarFrames is reset
     * to 0 (and so is countryIndex itself). Index 68 yields a dash placeholder, and any index
     * outside 0..68 returns null.
     */
    private String getCountryName()
	{   		
		if(screenState!=11)
    		if (countryIndex == avatarFrames.length-1)
    		{
    			System.out.println("empty country");
    			countryIndex = 0;
    		}
    		
    	String strCountry = null;
    	switch (countryIndex)
    	{
    		case 0:
    			strCountry = "Albania";
    			break;
    		case 1:
    			strCountry = "Argentina";
    			break;
    		case 2:
    			strCountry = "Australia";
    			break;
    		case 3:
    			strCountry = "Austria";
    			break;
    		case 4:
    			strCountry = "Belgium";
    			break;
    		case 5:
    			strCountry = "Bolivia";
    			break;
    		case 6:
    			strCountry = "Bosnia Herzegovina";
    			break;
    		case 7:
    			strCountry = "Brazil";
    			break;
    		case 8:
    			strCountry = "Bulgaria";
    			break;
    		case 9:
    			strCountry = "Canada";
    			break;
    		case 10:
    			strCountry = "Chile";
    			break;
    		case 11:
    			strCountry = "China";
    			break;
    		case 12:
    			strCountry = "Colombia";
    			break;
    		case 13:
    			strCountry = "Croatia";
    			break;
    		case 14:
    			strCountry = "Cyprus";
    			break;
    		case 15:
    			strCountry = "Czech Republic";
    			break;
    		case 16:
    			strCountry = "Denmark";
    			break;
    		case 17:
    			strCountry = "Ecuador";
    			break;
    		case 18:
    			strCountry = "Estonia";
    			break;
    		case 19:
    			strCountry = "Finland";
    			break;
    		case 20:
    			strCountry = "France";
    			break;
    		case 21:
    			strCountry = "Germany";
    			break;
    		case 22:
    			strCountry = "Greece";
    			break;
    		case 23:
    			strCountry = "Hong Kong";
    			break;
    		case 24:
    			strCountry = "Hungary";
    			break;
    		case 25:
    			strCountry = "Iceland";
    			break;
    		case 26:
    			strCountry = "India";
    			break;
    		case 27:
    			strCountry = "Indonesia";
    			break;
    		case 28:
    			strCountry = "Ireland";
    			break;
    		case 29:
    			strCountry = "Israel";
    			break;
    		case 30:
    			strCountry = "Italy";
    			break;
    		case 31:
    			strCountry = "Japan";
    			break;
    		case 32:
    			strCountry = "Latvia";
    			break;
    		case 33:
    			strCountry = "Lithuania";
    			break;
    		case 34:
    			strCountry = "Luxembourg";
    			break;
    		case 35:
    			strCountry = "Macedonia";
    			break;
    		case 36:
    			strCountry = "Malaysia";
    			break;
    		case 37:
    			strCountry = "Malta";
    			break;
    		case 38:
    			strCountry = "Mexico";
    			break;
    		case 39:
    			strCountry = "Montenegro";
    			break;
    		case 40:
    			strCountry = "Netherlands";
    			break;
    		case 41:
    			strCountry = "North Korea";
    			break;
    		case 42:
    			strCountry = "Norway";
    			break;
    		case 43:
    			strCountry = "Pakistan";
    			break;
    		case 44:
    			strCountry = "Paraguay";
    			break;
    		case 45:
    			strCountry = "Peru";
    			break;
    		case 46:
    			strCountry = "Philippines";
    			break;
    		case 47:
    			strCountry = "Poland";
    			break;
    		case 48:
    			strCountry = "Portugal";
    			break;
    		case 49:
    			strCountry = "Romania";
    			break;
    		case 50:
    			strCountry = "Russia";
    			break;
    		case 51:
    			strCountry = "Serbia";
    			break;
    		case 52:
    			strCountry = "Singapore";
    			break;
    		case 53:
    			strCountry = "Slovakia";
    			break;
    		case 54:
    			strCountry = "Slovenia";
    			break;
    		case 55:
    			strCountry = "South Korea";
    			break;
    		case 56:
    			strCountry = "Spain";
    			break;
    		case 57:
    			strCountry = "Sweden";
    			break;
    		case 58:
    			strCountry = "Switzerland";
    			break;
    		case 59:
    			strCountry = "Taiwan";
    			break;
    		case 60:
    			strCountry = "Thailand";
    			break;
    		case 61:
    			strCountry = "Turkey";
    			break;
    		case 62:
    			strCountry = "Ukraine";
    			break;
    		case 63:
    			strCountry = "United Arab Emirates";
    			break;
    		case 64:
    			strCountry = "United Kingdom";
    			break;
    		case 65:
    			strCountry = "United States";
    			break;
    		case 66:
    			strCountry = "Uruguay";
    			break;
    		case 67:
    			strCountry = "Vietnam";
    			break;
    		case 68:
    			System.out.println("country null");
    			strCountry = "-------";
    			break;
    	}
        System.out.println("country: "+strCountry);
    	return strCountry;
    }

	/**
	 * Wraps the current error message to 166 px and draws it in a rounded box 187 px wide at x=10,
	 * centred on y=104. For example, 3 lines of 12 px give a 36 px box starting at y=86.
	 */
	private void paintMessage(Graphics g) {

		if(errorMessage != null)
		{
			int[] message = canvasState.toGlyphs(errorMessage);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, 104 - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, 104, font, true, 0);
		}
	}
	/**
	 * Same as paintMessage, but centred vertically on moveValues.
	 */
	private void paintMessageAt(Graphics g, int moveValues) {

		if(errorMessage != null)
		{
			int[] message = canvasState.toGlyphs(errorMessage);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, moveValues - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, moveValues, font, true, 0);
		}
	}
	/**
	 * Draws a given string in the same box. Nothing is drawn for null.
	 */
	private void paintTextMessage(Graphics g, String messageText) {
		int[] message;
		if(messageText != null)
		{
			message = canvasState.toGlyphs(messageText);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, 104 - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, 104, font, true, 0);
		}
	}
	private void paintTextMessageAt(Graphics g, String messageText,int moveValues) {
		int[] message;
		if(messageText != null)
		{
			message = canvasState.toGlyphs(messageText);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, moveValues - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, moveValues, font, true, 0);
		}
	}
	/**
	 * Same box for text that is already converted to glyphs.
	 */
	private void paintMessageData(Graphics g, int[] messageData) {

		if(messageData != null)
		{

			int[][] layout = BitmapFont.wrapLines(messageData, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, 104 - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
			g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, 104, font, true, 0);
		}
	}
	private void paintMessageDataAt(Graphics g, int[] messageData, int moveValues) {

		if(messageData != null)
		{

			int[][] layout = BitmapFont.wrapLines(messageData, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, moveValues - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
			g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, moveValues, font, true, 0);
		}
	}

	/**
	 * Title menu: 19 px row pitch starting at y=36, with the title centred horizontally at y=13.
	 */
	private void paintTitleScreen(Graphics g) 
{
	
	g.setColor(0x4F9FB1);
	g.fillRect(0, 0, 208, 208);

	g.setColor(highlightColor);
	g.drawImage(loadImage("menu_background"), 0, 0, 20);
	// The bar is shifted up by a quarter of the difference between bar height and line height. For
	// example, a 22 px bar and a 14 px line shift it by 2 px.
	g.drawImage(loadImage("bar"), 0, 36+menuSelection*19-((loadImage("bar").getHeight() - font.lineHeight)>>2), 20);	
	
	g.setColor(highlightColor);
	font.drawText(g, frameTable, (208-font.textWidth(frameTable))>>1, 13, 20);
	for(int i = 0; i < animTable.length; i++)
	{
		font.drawText(g, animTable[i], 17, 36 + i * 19, 20);
	}
	
	if(showBack)

		g.drawImage(loadImage("back_button"), (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth())>>2, 208-(loadImage("bottom_bar").getHeight()>>1), 3);
	else
		g.drawImage(bottomBar, 0, 208-bottomBar.getHeight(), 20);
	
            }
}
