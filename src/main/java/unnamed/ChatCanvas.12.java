package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatCanvas extends FullCanvas
{

	private static final int[][] layoutTable = {
		{ 0, 156, 159, 83, 359, 161 },
		{ 0, 0, 0, 0 },
		{ 0, 0, 0, 0 },
		{ 0, 116, 123, 64, 299, 153, 359, 112 },
		{ 0, 83, 129, 24, 190, 50, 250, 24, 359, 65 },
		{ 0, 128, 130, 66, 191, 90, 233, 72, 359, 125 }
	};

	private static int highlightColor = 16711422;
	private static int textColor = 0;

	public Hashtable imageCache = new Hashtable();

	private int centerX = 104;
	private int centerY = 104;

	public static boolean cursorBlink = false;
	public static boolean roomsReceived = false;
	private BitmapFont font;
	private static BitmapFont font2;
	private Session session = null;
	private static Avatar profile = null;
	private boolean dirty = false;
	private int scrollOffset = 0;
	private int focusLevel = 1;
	private int currentScreen = focusLevel;
	private int frameDelay = 8;
	private static boolean busy = false;
	private int screenState = -1;
	private static int[] iconIds = null;
	private static int[] pixelBuffer = null;
	private static int logoBarWidth;
	private static int logoBarHeight;
	private static int[] statusText;
	private static int[] nameText;

	/**
	 * Chodzi o szerokosc aktualnie wybranej ikonki na ekranie Editor Avatar.
	 */
	private static int iconWidth;
	private int currentIcon = 0;
	private Image bottomBarImage = null;
	private Image footerImage = null;
	private static int[] frameTable;
	private static int[] frameWidths;
	private static int[] frameHeights;
	private static int[][] cellRows;
	private static int[] alertText;
	private boolean alertVisible;
	private long messageTime;
	private String subtitle;
	private int selectedItem = 0;
	private boolean loadingRooms;
	private boolean loading = false;
	private String lastSubmitted = null;
	private boolean userSelected = false;
	private boolean bottomBarHidden = false;
	private boolean accepted = false;
	private String dialogText = null;

	/**
	 * Hash mapa usersow.
	 */
	private Hashtable users = null;

	private int mapWidth;
	private int mapHeight;
	private String selectedName;
	private boolean bottomBarFocus = false;
	private int currentArea = 1;
	private boolean showBack = false;
	private String caption;
	private boolean isOwner;
	private Vector rooms = null;
	public boolean connecting = false;
	private String message = null;
	private static int[] menuTitleText;
	private static int[] softKeyText;
	private static int[][] editorLabels;
	private int menuIndex = 0;
	private int savedShirtStyle;
	private int savedHairStyle;
	private int savedLegsStyle;
	private int savedBodyStyle;
	private int shirtStyle;
	private int hairStyle;
	private int legsStyle;
	private int bodyStyle;
	private boolean moving = false;

	/**
	 * Parses the room list into rooms. A letter after a comma closes the current entry, so the
	 * last entry is only added after the loop. Digits in a name are read as the user count, not as
	 * part of the name. On empty or malformed input the Throwable is caught with rooms partly
	 * filled and roomsReceived unchanged, but loading is still cleared and the screen repainted.
	 */
	public final void parseEntries( String map )
	{
		try
		{
			rooms = new Vector();
			StringBuffer roomNames = new StringBuffer();
			StringBuffer roomNums = new StringBuffer();
			StringBuffer roomOwners = new StringBuffer();
			int i = 0;
			int afterComma = 0;
			int fieldIndex = 0;
			System.gc();
			Room room = new Room();

			for ( ; i < map.length(); i++ )
			{
				if ( !Character.isDigit( map.charAt( i ) ) )
				{
					if ( new Character( map.charAt( i ) ).toString().equals( "," ) )
					{
						afterComma = 1;
						if ( fieldIndex == 0 )
						{
							// The first field's digits are the user count; the buffer is cleared
							// so later digits start fresh.
							room.userCount = Integer.parseInt( roomNums.toString() );
							roomNums.delete( 0, roomNums.length() );
						}
						room.name = roomNames.toString();
						fieldIndex++;
					}
					else if ( afterComma != 0 )
					{
						// a letter after the fields starts the next entry
						room.maxUsers = Integer.parseInt( roomNums.toString() );
						afterComma = 0;
						roomNames.delete( 0, roomNames.length() );
						// Whether a room is joinable is fixed here, at parse time, from
						// screenState.
						if ( screenState == 5 )
						{
							room.joinable = false;
						}
						else
						{
							room.joinable = true;
						}
						rooms.addElement( room );
						roomNums.delete( 0, roomNums.length() );
						roomOwners.delete( 0, roomOwners.length() );
						room = new Room();
						roomNames.append( map.charAt( i ) );
						fieldIndex = 0;
					}
					else
					{
						roomNames.append( map.charAt( i ) );
					}
				}
				else
				{
					if ( ( fieldIndex != 2 ) && ( fieldIndex != 3 ) )
					{
						roomNums.append( map.charAt( i ) );
						if ( ( Integer.parseInt( roomNums.toString() ) == 0 ) && ( roomNums.length() == 1 ) )
						{
							room.userCount = Integer.parseInt( roomNums.toString() );
						}
					}
					// the third and fourth fields are single digits
					if ( fieldIndex == 2 )
					{
						roomOwners.append( map.charAt( i ) );
						// Each digit replaces the previous value, so a longer number keeps only
						// its last digit.
						room.type = Integer.parseInt( roomOwners.toString() );
						roomOwners.delete( 0, roomOwners.length() );
					}
					else if ( fieldIndex == 3 )
					{
						roomOwners.append( map.charAt( i ) );
						// Only the digit 1 marks a room as locked.
						room.locked = ( Integer.parseInt( roomOwners.toString() ) == 1 );
						roomOwners.delete( 0, roomOwners.length() );
					}
				}
			}
			// maxUsers takes every digit gathered since the first comma outside fields 2 and 3,
			// the same rule as inside the loop. Empty input throws here on an empty buffer.
			room.maxUsers = Integer.parseInt( roomNums.toString() );
			rooms.addElement( room );

			sortRooms();
			System.gc();
			loadingRooms = false;
			loading = false;
			roomsReceived = true;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		repaint();
		loading = false;
		serviceRepaints();
	}

	/**
	 * Adds avatars keyed by name, so a repeated name replaces the earlier avatar and users not
	 * listed are kept. Digits before the first comma stay in the name. Field 1 sets flipped when
	 * it is 0, fields 2 to 5 are hair, shirt, legs and body, field 6 is x and field 7 is y. On
	 * malformed input the exception is caught and entries added so far remain.
	 */
	public final void receiveUsers( String map )
	{
		try
		{
			if ( users == null )
			{
				users = new Hashtable();
			}

			System.out.println( "Receive users: " + map );

			Avatar avatar;
			( avatar = new Avatar() ).hairStyle = -1;
			StringBuffer nameBuffer = new StringBuffer();
			StringBuffer valueBuffer = new StringBuffer();
			StringBuffer extraBuffer = new StringBuffer();
			int afterComma = 0;
			int fieldIndex = 0;

			for ( int i2 = 0; i2 < map.length(); i2++ )
			{
				if ( Character.isDigit( map.charAt( i2 ) ) )
				{
					System.out.println( nameBuffer.toString() );
					switch ( fieldIndex )
					{
						case 0:
							nameBuffer.append( map.charAt( i2 ) );
							break;
						default:
							valueBuffer.append( map.charAt( i2 ) );
							break;
					}
					switch ( fieldIndex )
					{
						case 1:
							avatar.flipped = Integer.parseInt( valueBuffer.toString() ) == 0;
							valueBuffer.delete( 0, valueBuffer.length() );
							break;
						case 2:
							avatar.hairStyle = Integer.parseInt( valueBuffer.toString() );
							// Removing one character empties the buffer, so each of these fields
							// is one digit and a longer value keeps only its last digit.
							valueBuffer.delete( 0, 1 );
							break;
						case 3:
							avatar.shirtStyle = Integer.parseInt( valueBuffer.toString() );
							valueBuffer.delete( 0, 1 );
							break;
						case 4:
							avatar.legsStyle = Integer.parseInt( valueBuffer.toString() );
							valueBuffer.delete( 0, 1 );
							break;
						case 5:
							avatar.bodyStyle = Integer.parseInt( valueBuffer.toString() );
							valueBuffer.delete( 0, 1 );
							break;
						default:
							break;
					}
				}
				else if ( new Character( map.charAt( i2 ) ).toString().equals( "," ) )
				{
					afterComma = 1;
					if ( fieldIndex == 0 )
					{
						valueBuffer.delete( 0, valueBuffer.length() );
					}
					if ( fieldIndex == 6 )
					{
						System.out.println( "Ustawiam pos_x na" + Integer.parseInt( valueBuffer.toString() ) );
						// A width under 240 is treated as unset and replaced by 360 before
						// scaling.
						if ( mapWidth < 240 )
						{
							mapWidth = 360;
						}
						// Maps 0..1000 onto 0..mapWidth-17, truncating; 500 with width 360 gives
						// 500*343/1000 = 171.
						avatar.x = ( Integer.parseInt( valueBuffer.toString() ) * ( mapWidth - 17 ) ) / 1000;
						valueBuffer.delete( 0, valueBuffer.length() );
					}
					avatar.name = nameBuffer.toString();
					fieldIndex += 1;
				}
				else if ( afterComma != 0 )
				{
					afterComma = 0;
					nameBuffer.delete( 0, nameBuffer.length() );
					if ( fieldIndex == 7 )
					{
						if ( mapHeight < 160 )
						{
							mapHeight = 252;
						}

						System.out.println( "Ustawiam pos_y na" + Integer.parseInt( valueBuffer.toString() ) );
						// Same scaling over mapHeight-45; 500 with height 252 gives 500*207/1000 =
						// 103.
						avatar.y = ( Integer.parseInt( valueBuffer.toString() ) * ( mapHeight - 45 ) ) / 1000;
						valueBuffer.delete( 0, valueBuffer.length() );
					}
					users.put( avatar.name, avatar );
					valueBuffer.delete( 0, valueBuffer.length() );
					extraBuffer.delete( 0, extraBuffer.length() );
					avatar = new Avatar();
					nameBuffer.append( map.charAt( i2 ) );
					fieldIndex = 0;
				}
				else
				{
					nameBuffer.append( map.charAt( i2 ) );
				}
			}
			// The last entry has no following letter, so its y is set and it is stored here.
			if ( mapHeight < 160 )
			{
				mapHeight = 252;
			}
			System.out.println( "Ustawiam pos_y1 na " + Integer.parseInt( valueBuffer.toString() ) + " --- map_height: " + mapHeight );
			avatar.y = ( Integer.parseInt( valueBuffer.toString() ) * ( mapHeight - 45 ) ) / 1000;
			valueBuffer.delete( 0, valueBuffer.length() );
			users.put( avatar.name, avatar );
			System.out.println( "user: " + avatar.name + " x:y =  " + avatar.x + ":" + avatar.y );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * s_2 is "x,y" on the same 0..1000 scale. An unknown name, a missing comma or a non-numeric
	 * part throws and is caught before the avatar changes.
	 */
	public final void receiveMove( String s_, String s_2 )
	{
		int moveUserX;
		int moveUserY;
		Avatar event2;
		try
		{
			event2 = ( Avatar ) users.get( s_ );

			moveUserX = Integer.parseInt( s_2.substring( 0, s_2.indexOf( "," ) ) );
			moveUserY = Integer.parseInt( s_2.substring( s_2.indexOf( "," ) + 1, s_2.length() ) );

			System.out.println( "---------RECEIVED MOVE EVENT----------------" );
			System.out.println( ">>> % " + moveUserX + " " + moveUserY );

			// Adding 500 rounds to nearest, while receiveUsers truncates: 500 with width 360 gives
			// 172 here but 171 there.
			moveUserX = ( moveUserX * ( mapWidth - 17 ) + 500 ) / 1000;
			moveUserY = ( moveUserY * ( mapHeight - 45 ) + 500 ) / 1000;

			System.out.println( ">>> " + event2.x + " " + event2.y + " ---> " + moveUserX + " " + moveUserY );

			// Equal x counts as facing left.
			if ( event2.x < moveUserX )
			{
				event2.facingRight = true;
			}
			else
			{
				event2.facingRight = false;
			}

			// Moving down uses animation 2; moving up or staying level uses animation 1. Images
			// for that animation are loaded before the move is queued.
			if ( event2.y < moveUserY )
			{
				event2.facingUp = false;
				event2.animation = 2;
				loadAvatarImages( 2, event2.bodyStyle, event2.hairStyle, event2.shirtStyle, event2.legsStyle, event2.flipped );
			}
			else
			{
				event2.facingUp = true;
				event2.animation = 1;
				loadAvatarImages( 1, event2.bodyStyle, event2.hairStyle, event2.shirtStyle, event2.legsStyle, event2.flipped );
			}

			// The move starts from the avatar's current x and y.
			MoveEvent moveEvent = new MoveEvent( event2.x, event2.y, moveUserX, moveUserY );
			event2.addMove( moveEvent );
			event2.setAnimating( true );
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}

	}

	public final void removeUser( String name )
	{
		try
		{
			// Before any user list arrives users is null and the lock throws; the exception is
			// caught and nothing changes.
			synchronized ( users )
			{
				// Removing the selected user drops the selection and returns focus to area 1.
				if ( userSelected && name.equals( selectedName ) )
				{
					userSelected = false;
					bottomBarFocus = false;
					currentArea = 1;
				}
				users.remove( name );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public final void receiveAnimation( String s, String action )
	{
		Avatar event;
		int v;

		try
		{
			event = ( Avatar ) users.get( s );
			// An unknown name or a non-numeric action throws before the animation is set, leaving
			// the avatar unchanged.
			v = Integer.parseInt( action );
			System.out.println( "---------RECEIVED ANIMATION EVENT----------------" );
			event.animation = v;
			event.setAnimating( true );
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the "name;flag" reply for the current selection.
	 */
	public final String getStatusString()
	{
		// Checks run in priority order: owner, then dialogText, then accepted, then the room list.
		// screenState 8 sends true and 7 sends false.
		if ( isOwner )
		{
			System.out.println( "jestem owner" );
			if ( screenState == 8 )
			{
				return caption + ";" + "true";
			}
			if ( screenState == 7 )
			{
				return caption + ";" + "false";
			}
			if ( "true".equals( subtitle ) )
			{
				return caption + ";" + subtitle;
			}

			return caption + ";" + "false";
		}

		if ( dialogText != null )
		{
			if ( screenState == 7 )
			{
				return dialogText + ";false";
			}
			return dialogText + ";true";
		}

		if ( accepted )
		{
			if ( screenState == 7 )
			{
				return profile.name + ";false";
			}
			return profile.name + ";true";
		}
		if ( rooms != null )
		{
			rooms.size();
			int i = 0;
			Enumeration roomEnum = rooms.elements();

			// selectedItem 0 is the player's own entry; rooms start at selectedItem 2, so
			// selectedItem 1 matches no room.
			if ( selectedItem == 0 )
			{
				return profile.name + ";" + ( screenState == 6 );
			}

			while ( roomEnum.hasMoreElements() )
			{
				Room room = ( Room ) roomEnum.nextElement();
				if ( ( i == ( selectedItem - 2 ) ) && ( !room.locked ) )
				{
					return room.name + ";" + room.joinable;
				}

				// Locked rooms carry lastSubmitted as a third field.
				if ( ( i == ( selectedItem - 2 ) ) && ( room.locked ) )
				{
					return room.name + ";" + room.joinable + ";" + lastSubmitted;
				}
				i++;
			}
		}
		// When nothing matches, the room list is discarded before caption is returned.
		rooms = null;
		return caption;
	}

	public final void setMessage( String message )
	{
		try
		{
			connecting = false;
			this.message = message;
			// This starts the timer that paintMenu checks before clearing the notice.
			messageTime = System.currentTimeMillis();
			moving = false;
			repaint();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Draws the avatar editor on a 208x208 screen.
	 */
	private void paintMenu( Graphics g )
	{
		BitmapFont menuFont = font2;
		g.setColor( 5218225 );
		g.fillRect( 0, 0, 208, 208 );

		g.setColor( highlightColor );

		g.drawImage( loadImage( "menu_background" ), 0, 0, Graphics.TOP | Graphics.LEFT );
		// currentIcon counts from 1; with iconWidth 20 and currentIcon 3 the strip is read from x
		// 40.
		drawClippedImage( g, loadImage( "menu_icons" ), 52, 13, iconWidth, loadImage( "menu_icons" ).getHeight(), ( currentIcon - 1 ) * iconWidth, 0 );
		font.drawText( g, menuTitleText, 52 + iconWidth + 5, 13, Graphics.TOP | Graphics.LEFT );

		// Rows sit 19 pixels apart from y 52 (52, 71, 90, 109); the bar is centred half a line
		// above the selected row's baseline.
		g.drawImage( loadImage( "bar" ), 104, ( 52 + ( menuIndex * 19 ) ) - ( font2.lineHeight >> 1 ), Graphics.HCENTER | Graphics.VCENTER );

		for ( int i = 0; i < 4; i++ )
		{
			// The left half of edit_arrows is drawn left of each label and the right half right of
			// it.
			drawClippedImage( g, loadImage( "edit_arrows" ), 52, ( 52 + ( i * 19 ) ) - ( menuFont.lineHeight >> 1 ) - ( loadImage( "edit_arrows" ).getHeight() >> 1 ), loadImage( "edit_arrows" ).getWidth() >> 1, loadImage( "edit_arrows" ).getHeight(), 0, 0 );
			menuFont.drawText( g, editorLabels[i], 104, ( 52 + ( i * 19 ) ), Graphics.BOTTOM | Graphics.HCENTER );
			drawClippedImage( g, loadImage( "edit_arrows" ), 156, ( 52 + ( i * 19 ) ) - ( menuFont.lineHeight >> 1 ) - ( loadImage( "edit_arrows" ).getHeight() >> 1 ), loadImage( "edit_arrows" ).getWidth() >> 1, loadImage( "edit_arrows" ).getHeight(), loadImage( "edit_arrows" ).getWidth() >> 1, 0 );
		}
		g.drawImage( footerImage, 104, 182, Graphics.BOTTOM | Graphics.HCENTER );

		boolean isFlipped = profile.flipped;
		Image img;
		// Layers are drawn body, shirt, hair, legs, so later layers cover earlier ones. Only the
		// body follows profile.animation; the others always use frame set 0.
		if ( ( img = getBodyImage( profile.animation, bodyStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.x + profile.bodyOffsetX() ), ( profile.y + profile.bodyOffsetY() ), profile.bodyFrameWidth(), img.getHeight(), profile.bodyFrameX(), 0 );
		}
		img = null;
		if ( ( img = getShirtImage( 0, shirtStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.x + profile.shirtOffsetX() ), ( profile.y + profile.shirtOffsetY() ), profile.shirtFrameWidth(), profile.shirtFrameHeight(), profile.shirtFrameX(), Avatar.shirtFrameY() );
		}
		img = null;
		if ( ( img = getHairImage( 0, hairStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.x + profile.hairOffsetX() ), ( profile.y + profile.hairOffsetY() ), profile.hairFrameWidth(), profile.hairFrameHeight(), profile.hairFrameX(), profile.hairFrameY() );
		}
		img = null;
		if ( ( img = getLegsImage( 0, legsStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.x + profile.legsOffsetX() ), ( profile.y + profile.legsOffsetY() ), profile.legsFrameWidth(), profile.legsFrameHeight(), profile.legsFrameX(), profile.legsFrameY() );
		}

		if ( alertVisible )
		{
			paintMessage( g );
			// The notice is cleared on the first repaint more than 1000 ms after messageTime, so
			// it stays until something repaints.
			if ( ( System.currentTimeMillis() - messageTime ) > 1000L )
			{
				alertVisible = false;
				message = null;
			}

		}

		// With showBack the method returns before the bottom bar, so the soft key labels are not
		// drawn.
		if ( showBack )
		{

			g.drawImage( loadImage( "back_button" ), ( ( loadImage( "bottom_bar" ).getWidth() - loadImage( "bottom_bar2" ).getWidth() ) >> 2 ), ( 208 - ( loadImage( "bottom_bar" ).getHeight() >> 1 ) ), Graphics.HCENTER | Graphics.VCENTER );
			return;
		}
		if ( !bottomBarHidden )
		{
			g.drawImage( bottomBarImage, 0, 208 - bottomBarImage.getHeight(), Graphics.TOP | Graphics.LEFT );
			font.drawText( g, softKeyText, 207, 207, Graphics.BOTTOM | Graphics.RIGHT );
		}

	}

	/**
	 * Rows are 0 hair, 1 body, 2 shirt, 3 legs; UP and DOWN wrap between 0 and 3. Each change is
	 * written to both the editing field and profile so the preview follows it.
	 */
	private void handleMenuKey( int keyCode )
	{

		switch ( keyCode )
		{
			// -6 and -7 are the FullCanvas soft key codes; 6 and 7 are handled the same way.
			case -6:
			case 6:
				// leave the editor and restore the last saved look
				screenState = -1;

				// Cancel restores the last saved look and the preview position 50,40, and zeroes
				// the notice timer.
				profile.hairStyle = savedHairStyle;
				profile.shirtStyle = savedShirtStyle;
				profile.legsStyle = savedLegsStyle;
				profile.bodyStyle = savedBodyStyle;

				profile.x = 50;
				profile.y = 40;

				messageTime = 0L;

				System.gc();
				screenState = 3;
				repaint();
				return;
			case -7:
			case 7:
				saveAvatarLook();

				// The saved copies change only after saveAvatarLook, and they are what cancel
				// restores.
				savedHairStyle = hairStyle;
				savedShirtStyle = shirtStyle;
				savedLegsStyle = legsStyle;
				savedBodyStyle = bodyStyle;

				alertVisible = true;
				messageTime = System.currentTimeMillis();
				message = "Changes saved";
				new SaveNoticeThread( this, 45 ).start();

				repaint();
				return;
			default:
				switch ( getGameAction( keyCode ) )
				{
					case UP:
						if ( menuIndex == 0 )
						{
							menuIndex = 3;
						}
						else
						{
							menuIndex--;
						}
						break;
					case LEFT:
						if ( menuIndex == 3 )
						{
							legsStyle--;
							legsStyle = wrapIndex( legsStyle, 3 );
							profile.legsStyle = legsStyle;
						}
						else if ( menuIndex == 0 )
						{
							hairStyle--;
							hairStyle = wrapIndex( hairStyle, 3 );
							profile.hairStyle = hairStyle;
						}
						else if ( menuIndex == 2 )
						{
							shirtStyle--;
							shirtStyle = wrapIndex( shirtStyle, 3 );
							profile.shirtStyle = shirtStyle;
						}
						else if ( menuIndex == 1 )
						{
							bodyStyle--;
							bodyStyle = wrapIndex( bodyStyle, 3 );
							profile.bodyStyle = bodyStyle;
						}
						break;
					case RIGHT:
						if ( menuIndex == 3 )
						{
							legsStyle++;
							legsStyle = wrapIndex( legsStyle, 3 );
							profile.legsStyle = legsStyle;
						}
						else if ( menuIndex == 0 )
						{
							hairStyle++;
							hairStyle = wrapIndex( hairStyle, 3 );
							profile.hairStyle = hairStyle;
						}
						else if ( menuIndex == 2 )
						{
							shirtStyle++;
							shirtStyle = wrapIndex( shirtStyle, 3 );
							profile.shirtStyle = shirtStyle;
						}
						else if ( menuIndex == 1 )
						{
							bodyStyle++;
							bodyStyle = wrapIndex( bodyStyle, 3 );
							profile.bodyStyle = bodyStyle;
						}
						break;
					case DOWN:
						if ( menuIndex == 3 )
						{
							menuIndex = 0;
						}
						else
						{
							menuIndex++;
						}
						break;
					default:
						break;
				}
				repaint();
				break;
		}
	}

	/**
	 * One parsed room entry; locked stays false unless the fourth field is 1.
	 */
	static final class Room
	{
		public String name;
		public int maxUsers;
		public int userCount;
		public boolean joinable;
		public boolean locked = false;
		public int type;
	}
}
