/*
 * Builds a profile screen: a framed strip with one slot per stored profile, a footer label for the
 * focused profile's name, a line naming the current profile, and three menu items. The current
 * profile's slot gets a padded ClippedPanel that accept() pulses between green and white. onSelect
 * dispatches on the event code and the source's priority: slots use their profile index, the strip
 * root 14, the menu items 11, 12 and 13. setSize stretches the strip's parts to the available
 * width.
 */
package unnamed;

public final class OnlinePanel extends BaseScreen {
	private final WidgetGroup root;
	private final WidgetGroup scrollPane;
	private final WidgetGroup profileList;
	private final ImagePanel leftEdge;
	private final ImagePanel rightEdge;
	private final Background topEdge;
	private final Background bottomEdge;
	private final Background separator;
	private final Background headerBackground;
	/**
	 * Width of the left edge image, used in onSelect as the drag zone at each end of the strip.
	 */
	private final byte edgeWidth;
	private final ScrollingLabel footerLabel;
	private final ImagePanel avatarImage;
	private final Accumulator counter = new Accumulator(382);
	private final Background selectedIndicator;

	public OnlinePanel(int action) {
		super(20);
		// A negative action falls back to 115 while a record is being saved, otherwise 100.
		setActionCode(action >= 0 ? action : (ScreenManager.isSavingRecord() ? 115 : 100));
		BitmapFont titleFont = ScreenManager.getFont(0);
		BitmapFont font = ScreenManager.getFont(2);
		root = new WidgetGroup(10);
		root.setPriority(14);
		root.addListener(this);
		scrollPane = new WidgetGroup(1);
		scrollPane.addChild(root);
		addChild(scrollPane);
		leftEdge = new ImagePanel("/online/pl.png");
		rightEdge = new ImagePanel("/online/pr.png");
		topEdge = new Background(new ImagePanel("/online/pt.png"));
		bottomEdge = new Background(topEdge.getPattern());
		edgeWidth = (byte) leftEdge.getSizeX();
		headerBackground = new Background(0xBFF7FD);
		headerBackground.setLocation(leftEdge.getSizeX(), topEdge.getSizeY());
		root.addComponent(headerBackground);
		ImagePanel profileImage = new ImagePanel("/online/perfil.png");
		avatarImage = new ImagePanel("/online/c.png");
		avatarImage.setVisible(false);
		BorderStyle viewport = new BorderStyle();
		viewport.setPaddings(4, 4, 4, 4);
		FlowLayout layout = new FlowLayout((byte) 0);
		layout.spacing.setLocation(5, 0);
		// Vertically centres the avatar image in the 36-pixel header, e.g. a 20-pixel image gives
		// (36-20)>>1 = 8.
		layout.margin.setLocation(5, (36 - avatarImage.getSizeY()) >> 1);
		profileList = new WidgetGroup(14, layout);
		profileList.setFillWidth(true);
		root.addChild(profileList);
		root.addComponent(leftEdge);
		root.addComponent(rightEdge);
		root.setSize(0, leftEdge.getSizeY());
		topEdge.setLocation(leftEdge.getSizeX(), 0);
		bottomEdge.setAnchor(1);
		bottomEdge.setLocation(topEdge.getX(), leftEdge.getSizeY() - bottomEdge.getSizeY());
		separator = new Background(0x818181);
		separator.setSize(0, 1);
		// The separator sits right under the 36-pixel header, and the footer label right under the
		// separator.
		separator.setLocation(leftEdge.getSizeX(), headerBackground.getY() + 36);
		root.addComponent(separator);
		root.addComponent(topEdge);
		root.addComponent(bottomEdge);
		footerLabel = new ScrollingLabel(font, null);
		footerLabel.setScrollMode((byte) 4);
		footerLabel.setScrollCondition((byte) 2);
		footerLabel.setLocation(separator.getX(), separator.getY() + separator.getSizeY());
		root.addComponent(footerLabel);
		Background background = null;
		AccountSettings[] profiles = ScreenManager.getProfiles();
		// With no profiles the footer shows string 65 and neither slots nor the avatar image are
		// added.
		if (profiles.length <= 0) {
			footerLabel.setTextWithLayout(ScreenManager.getString(65), false);
		} else {
			for (byte i = 0; i < profiles.length; i++) {
				WrapperWidget slot = new WrapperWidget(profileImage);
				slot.addListener(this);
				// Priority holds the profile index, which onSelect uses to look up both the
				// profile and its slot.
				slot.setPriority(i);
				slot.addListener(this);
				// Profiles are matched by id; only the current one gets the green indicator, the
				// others a hidden copy of the shared padded style.
				if (profiles[i].getId() == ScreenManager.getCurrentProfile().getId()) {
					background = new ClippedPanel(this, 0x00ff00);
					PaddedWidget padded = new PaddedWidget(background);
					padded.setPaddings(4, 4, 4, 4);
					slot.setViewport(padded);
				} else {
					slot.setViewport(viewport.copy());
					slot.getViewport().setVisible(false);
				}
				profileList.addChild(slot);
			}
			profileList.addComponent(avatarImage);
		}
		selectedIndicator = background;
		AccountSettings activeProfile = ScreenManager.getCurrentProfile();
		FlickPane flickPane = new FlickPane(font);
		flickPane.setContentText(ScreenManager.getString(68) + ": " + (activeProfile.getId() == -1 ? ScreenManager.getString(70) : activeProfile.getName()));
		addChild(flickPane);
		WidgetGroup spacer = new WidgetGroup(0);
		spacer.setActive(false);
		spacer.setSize(0, titleFont.getHeight());
		addChild(spacer);
		MenuItem add = ScreenManager.createListItem(67, 11, this);
		addChild(add);
		addChild(ScreenManager.createListItem(59, 12, this));
		MenuItem backItem = ScreenManager.createListItem(2, 13, this);
		addChild(backItem);
		// With two or more profiles, vertical navigation wraps between first and last slots, and
		// each slot's previous and next are the add and back items.
		if (profiles.length > 1) {
			profileList.getChild(0).setAbove(profileList.getChild(profiles.length - 1));
			profileList.getChild(profiles.length - 1).setBelow(profileList.getChild(0));
			short n = profileList.getChildCount();
			for (byte k = 0; k < n; k++) {
				profileList.getChild(k).setPrevious(add);
				profileList.getChild(k).setNext(backItem);
			}
		}
	}

	public final void accept(int lapse) {
		super.accept(lapse);
		if (selectedIndicator != null) {
			// Adds the counter's step to the blue byte; leaving 0 to 255 clamps it and reverses
			// the step, so v bounces, e.g. 250 plus 10 becomes 255 and the step turns negative.
			int v = (selectedIndicator.getColor() & 0xff) + counter.advance(lapse);
			if (v < 0 || v > 255) {
				v = MathUtil.clamp(v, 0, 255);
				counter.setSpeed(-counter.getSpeed());
			}
			// Red and blue both take v with green fixed at 255: v=0 gives 0x00FF00, v=255 gives
			// 0xFFFFFF.
			selectedIndicator.setColor(v << 16 | 0xff00 | v);
		}
	}

	public final void onSelect(GameEvent evt) {
		int itemPriority = evt.source.getPriority();
		switch (evt.code) {
			case 0:
			case 1:
				AccountSettings[] profiles = ScreenManager.getProfiles();
				byte index = (byte) itemPriority;
				// Codes 0 and 1 both hide the avatar marker first; only code 0 with a valid index
				// shows the name and moves the marker onto that slot.
				avatarImage.setVisible(false);
				if (profiles != null && index < profiles.length && evt.code == 0) {
					footerLabel.setTextWithLayout(profiles[index].getName(), false);
					// Centres the text: a 200-pixel label with 80-pixel text gets offset
					// (200-80)>>1 = 60.
					footerLabel.setOffsetX((footerLabel.getSizeX() - footerLabel.getFont().stringWidth(footerLabel.getText())) >> 1);
					avatarImage.setVisible(true);
					avatarImage.setLocation(profileList.getChild(index).getPosition());
				}
				break;
			case 2:
				switch ((Integer) evt.data) {
					case 8:
					case 53:
						// The source's priority is the profile index handed to the registration
						// form before moving to screen 103.
						RegistrationForm.setAccountSlot(itemPriority);
						ScreenManager.navigateTo(103);
						break;
					case 16711682:
					case 16711683:
					case 16711685:
						fireAction();
						break;
				}
				break;
			case 4:
				MenuScreen menuController = getScreen();
				switch (itemPriority) {
					case 14:
						// dragging near either edge of the profile strip acts like a side key
						Point p = (Point) evt.data;
						if (p.x <= edgeWidth) {
							menuController.onKeyPressed(2);
						} else if (p.x >= root.getSizeX() - edgeWidth) {
							menuController.onKeyPressed(5);
						}
						break;
					default:
						// Sources with priority 0 to 9 send key 8; other priorities are ignored.
						if (itemPriority >= 0 && itemPriority < 10) {
							menuController.onKeyPressed(8);
						}
						break;
				}
				break;
			case 7:
				switch (itemPriority) {
					case -123:
					case 13:
						fireAction();
						break;
					case 11:
						ScreenManager.navigateToWithData(101, getPriority());
						break;
					case 12:
						ScreenManager.navigateToWithData(105, getPriority());
						break;
				}
				break;
		}
	}

	public final void setSize(int w, int h) {
		super.setSize(w, h);
		// The strip takes the width minus the footer's width and 6 more pixels: w=240, a 10-pixel
		// footer and 6-pixel edges give root 224, right edge at 218 and top edge width 212, which
		// the other parts share.
		root.setSize(w - getFooter().getSizeX() - 6, root.getSizeY());
		rightEdge.setLocation(root.getSizeX() - rightEdge.getSizeX(), 0);
		topEdge.setSize(rightEdge.getX() - topEdge.getX(), topEdge.getSizeY());
		bottomEdge.setSize(topEdge.getSizeX(), bottomEdge.getSizeY());
		headerBackground.setSize(topEdge.getSizeX(), 36);
		separator.setSize(topEdge.getSizeX(), separator.getSizeY());
		footerLabel.setSize(topEdge.getSizeX(), footerLabel.getSizeY());
		// Recentred because the label's width just changed.
		footerLabel.setOffsetX((footerLabel.getSizeX() - footerLabel.getFont().stringWidth(footerLabel.getText())) >> 1);
		profileList.setLocation(headerBackground.getPosition());
		profileList.setSize(topEdge.getSizeX(), headerBackground.getSizeY());
		scrollPane.setSize(root.getSize());
		scrollPane.relayoutChildren();
		scrollPane.setLocation(3, scrollPane.getY());
	}
}
