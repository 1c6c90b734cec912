package jp.ralvavex.ooformation.king8.main;
import android.graphics.Bitmap;
import android.graphics.Color;

public final class MenuController {

    public String[][] textTable;
    public int[][] valueTable;
    public byte[][] byteTable;
    public int tableCount;
    public int[][] statTable;
    public String[][] nameTable;
    public String[][] labelTable;
    public int selectedIndex;
    public int[] groupSizes;
    public String[][] titleTable;
    public String[][] captionTable;
    public String[][] detailTable;
    public int mode;
    public int subMode;
    public String[] messages;
    public byte[] buffer;
    public String headerText;
    public String footerText;
    public Sprite[] extraSprites;
    public Sprite cursorSprite;
    public String statusText;
    public String infoText;

    // Scroll list geometry
    public int listTop;
    public int listBottom;
    public int rowHeight;
    public int listY;
    public int listLimit;
    public int visibleRows;
    public int scrollOffset;
    public int currentIndex;
    public ScrollBar overlayHost;
    public int rowCount2;
    public Sprite[] nameViews;
    public Sprite[] dateViews;
    public Sprite[] popupValues;
    public Sprite[] homeViews;
    public Sprite[] popupExtras;
    public Sprite headerView;
    public Sprite animStep;
    public int pageIndex;
    public int pageCount;

    private Bitmap[] bitmapsA;
    private int countA;
    private Sprite[] menuSprites;
    private int indexA;
    private Bitmap[] bitmapsB3;
    private int countB6;
    private Sprite[] scrollSprites;
    private int countB7;
    private Bitmap[] bitmapsB4;
    private int countC;
    public DataItem[] dataItems;
    private Sprite[] optionSprites;
    private int countB8;
    private Bitmap[] bitmapsC2;
    private int countC5;
    private Sprite[] difficultySprites;
    private int countC6;

    public int[] flags;
    public int currentSlot2;
    public int choice;
    public int selection;
    public int[] workValues;
    public int[] orderValues;
    public int[] pointValues;
    public int[] rankValues;
    public String[] lines;
    public int frameCount;

    private int[] menuBitmapIds    = {
        1042, 1043, 187, 227, 228, 229, 1051
    };

    private int[] optionBitmapIds = {
        1042, 1043, 188, 205, 206, 207, 204, 227, 228, 229, 1051
    };

    private int[] difficultyBitmapIds = {
        1042, 1043, 189, 205, 206, 207, 204, 227, 228, 229, 1051
    };

    public Renderer renderer;
    public SceneManager sceneManager;
    public DialogManager dialog;
    public MatchCache cachedMatches;

    /**
     * Builds the list for the tab in selectedIndex: twelve recycled rows, plus a scroll bar when
     * there are more than eight records.
     */
    public void buildRecordList(){
		this.releaseListRows();
		this.rowCount2 = 12;
		this.nameViews = new Sprite[this.rowCount2];
		this.dateViews   = new Sprite[this.rowCount2];
		this.popupValues   = new Sprite[this.rowCount2];
		this.homeViews   = new Sprite[this.rowCount2];
		this.popupExtras   = new Sprite[this.rowCount2];
		// groupSizes[selectedIndex] is the record count of the chosen tab. Only twelve row sprites
		// exist: rows past the count are hidden, and larger lists reuse the rows while scrolling.
		this.visibleRows = this.groupSizes[this.selectedIndex];
		// Rows start at y 128 and step 58 pixels: a 47-pixel track plus an 11-pixel gap.
		int rowY = 128;
        for (int t = 0; t != this.rowCount2; ++t) {
            Sprite track = this.nameViews[t]
                    = new Sprite(this.bitmapsB3[6], 109, rowY, 0, 47, 862, 47, 1, 4);
            track.hitWidth = 862;track.hitHeight = 47;
            // Here work[0] holds a record index, not a press countdown. Row tracks are not in
            // scrollSprites, so the countdown in drawRecordScreen never touches them.
            track.work[0] = t;
            if (t >= this.visibleRows) {
                track.alpha = 0;
            }
            Sprite date = this.dateViews[t]
                    = new Sprite((String) null, 214 + 0, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            date.outline = 1;      date.outlineColor = Color.rgb(0, 0, 0);
            date.alpha = 1;      date.fontSize = 18;
            Sprite mc  = this.popupValues[t]
                                 = new Sprite((String) null, 417 + 0, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            mc.outline = 1; mc.outlineColor = Color.rgb(0, 0, 0);
            mc.alpha = 1; mc.fontSize = 17;
            Sprite pos = this.homeViews[t]
                               = new Sprite((String) null, 647 + 0, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            pos.outline = 1; pos.outlineColor = Color.rgb(0, 0, 0);
            pos.alpha = 1; pos.fontSize = 17;
            Sprite sal = this.popupExtras[t]
                               = new Sprite((String) null, 866 + 0, rowY + 14 + 18, Color.rgb(248, 248, 248), 8);
            sal.outline = 1; sal.outlineColor = Color.rgb(0, 0, 0);
            sal.alpha = 1; sal.fontSize = 20;
            if (t < this.visibleRows) {
                this.fillRow(t, t);
            }

            rowY += 58;
        }
		Sprite track = this.nameViews[0];
		this.listTop = track.y;
		// listBottom is the end of the content; with 20 records it lies 20 * 58 = 1160 pixels
		// below the first row.
		this.listBottom = track.y + this.visibleRows * 58;
		this.listY = track.y;
		// The view is eight rows tall: 8 * 58 = 464 pixels.
		this.listLimit = track.y + 464;
		int height = 58;
		this.rowHeight = height;
		// more than eight rows: a scroll bar is needed
		if (this.visibleRows > 8) {
			ScrollBar bar = this.overlayHost = new ScrollBar();
			bar.viewX = track.x;
			bar.viewY = this.listTop;
			bar.viewWidth = track.hitWidth;
			bar.viewHeight = height * 8;
			bar.knobStartY = this.scrollSprites[4].y;
			bar.knobHeight = this.scrollSprites[4].height;
			bar.horizontal = false;
			bar.contentTop = this.listTop;
			bar.contentBottom = this.listBottom;
			bar.position = 0;
			this.renderer.initScrollBar(bar);
			Sprite theBar = this.scrollSprites[4];
			theBar.y = bar.knobStartY;
			theBar.hitWidth = theBar.width;
			// The knob touch area is two pixels taller than the knob length set by initScrollBar.
			theBar.hitHeight = bar.knobLength + 2;
			theBar.hitMode = 4;
			theBar.alpha = 1;
			this.scrollSprites[3].alpha = 1;
			// These two sprites exist only with a scroll bar, and drawRecordScreen draws them only
			// while overlayHost is set.
			this.headerView = new Sprite(0, 0, 0, 0, 1, 8);
			this.animStep = new Sprite(0, 0, 0, 0, 1, 9);
			this.headerView.x = bar.viewX;
			this.headerView.y = bar.viewY;
			this.headerView.width = bar.viewWidth;
			this.headerView.height = bar.viewHeight;
		}else {
            this.scrollSprites[4].alpha = 0;
            this.scrollSprites[3].alpha = 0;
        }

		// A freshly built list starts unscrolled, with currentIndex back at -1.
		this.currentIndex = -1;
		this.scrollOffset = 0;
	}

    /**
     * Bitmaps go back through the renderer; sprites are only dropped.
     */
    public void releaseRecordScreen(){
		this.releaseListRows();
		if (this.bitmapsB3 != null) {
			for (int t = 0; t != this.countB6; ++t) {
				if (this.bitmapsB3[t] != null) {
					this.renderer.releaseBitmap(this.bitmapsB3, t);
				}
			}
			this.bitmapsB3 = null;
		}
		if (this.scrollSprites != null) {
			for (int t = 0; t != this.countB7; ++t) {
				if (this.scrollSprites[t] != null) {
					this.scrollSprites[t] = null;
				}
			}
			this.scrollSprites = null;
		}
	}

    public void drawRecordScreen(){
		if (this.scrollSprites != null) {
			Renderer renderer = this.renderer;
			renderer.drawFlags |= 0x1;
			this.renderer.clearColor = Color.rgb(0, 0, 0);
			for (int t = 0; t != this.countB7; ++t) {
				Sprite spr = this.scrollSprites[t];
				if (spr != null) {
					if (spr.alpha != 0) {
						// work[0] is a press countdown. A touch sets it to 3 with srcY 0, and
						// after three draws srcY returns to height, so each button bitmap holds
						// two frames stacked vertically.
						if (spr.work[0] > 0) {
							if (--spr.work[0] == 0) {
								spr.srcY = spr.height;
							}
						}
						this.renderer.draw(spr);
					}
				}
			}
			if (this.nameViews != null) {
				if (this.overlayHost != null) {
					this.renderer.draw(this.headerView);
				}
				for (int t = 0; t != this.rowCount2; ++t) {
					Sprite name = this.nameViews[t];
					// A row track with alpha 0 hides the whole row, text included.
					if (name.bitmap != null) {
						if (name.alpha != 0) {
							renderer = this.renderer;
							renderer.draw(name);
							Sprite date = this.dateViews[t];
							// Each text column is drawn only if the column before it was drawn. A
							// row whose date text is null therefore shows no text at all.
							if (date.text != null) {
								if (date.alpha != 0) {
									this.renderer.draw(date);
									Sprite val = this.popupValues[t];
									if (val.text != null) {
										if (val.alpha != 0) {
											this.renderer.draw(val);
											Sprite pos = this.homeViews[t];
											if (pos.text != null) {
												if (pos.alpha != 0) {
													this.renderer.draw(pos);
													Sprite s = this.popupExtras[t];
													if (s.text != null) {
														if (s.alpha != 0) {
															this.renderer.draw(s);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				if (this.overlayHost != null) {
					this.renderer.draw(this.animStep);
				}
			}
		}
	}

		public void handleRecordInput(){
		// Sprites 5 to 7 are tabs and 8 is the back button. The first one touched acts and the
		// method returns, so no scrolling is applied in that frame.
		for (int t = 5; t <= 8; ++t) {
			Sprite item = this.scrollSprites[t];
			if (item.alpha != 0) {
				item.tint = Color.rgb(255, 255, 255);
				item.setState(0);
				if (t == 5 || t == 6 || t == 7) {
					// the tab already selected is not touchable
					if (t - 5 == this.selectedIndex) {
						continue;
					}
					// The other tabs are drawn grey but stay touchable. Each frame the tint is
					// reset to white before this line.
					item.tint = Color.rgb(128, 128, 128);
					item.setState(1);
				}
				// The touch area reaches 8 pixels past each side and 16 above and below.
				if (this.renderer.hitTest(4, item.x - 8, item.y - 16, item.width + 16, item.height + 32) != 0) {
					item.srcY = 0;
					item.work[0] = 3;
					if (t == 8) {
						this.renderer.startFade(1, 16, Color.rgb(0, 0, 0));
						this.flags[107] = 30;
						this.flags[108] = 10;
						// flags[2] is the screen entered on leaving, as the option and difficulty
						// menus copy it into flags[0]. Here it is 1 when currentSlot2 is 0 and 2
						// otherwise.
						if (this.currentSlot2 == 0) {
							this.flags[2] = 1;
						} else {
							this.flags[2] = 2;
						}
					}
					if (t == 5 || t == 6 || t == 7) {
						this.selectedIndex = t - 5;
						// Rebuilding replaces all rows for the new tab and resets the scroll
						// position.
						this.buildRecordList();
					}
					return;
				}
			}
		}
		int n = 0;
		if (this.overlayHost != null) {
			// The returned value is a pixel delta that every row is shifted by. listTop follows it
			// so the next call sees the current content top.
			n = this.renderer.scroll(this.overlayHost, this.listTop, false);
			this.listTop += n;
			this.scrollSprites[4].y = this.overlayHost.knobY;
		}
		if (n != 0) {
			this.scrollOffset = 1;
			for (int t = 0; t < this.rowCount2; ++t) {
				Sprite name = this.nameViews[t];
				name.y += n;
				Sprite date = this.dateViews[t];
				Sprite val = this.popupValues[t];
				Sprite pos = this.homeViews[t];
				Sprite sal = this.popupExtras[t];
				date.y += n;
				val.y += n;
				pos.y += n;
				sal.y += n;
				// rows leaving the view wrap around to the other end
				if (n < 0) {
					if (name.y < this.listY - this.rowHeight * 3) {
						// On a row track, work[0] is the record index the row shows. The row takes
						// the record twelve further on, and stays put when that record is past
						// visibleRows, so the list stops at its last record.
						int index = name.work[0] + this.rowCount2;
						if (index < this.visibleRows) {
							// A row scrolled more than three rows above the view jumps down by
							// listLimit - listY + 4 * rowHeight. With 58-pixel rows that is 464 +
							// 232 = 696, exactly twelve rows, so it lands just after the last of
							// the twelve recycled rows.
							name.y += this.listLimit - this.listY + this.rowHeight * 4;
							date.y += this.listLimit - this.listY + this.rowHeight * 4;
							val.y += this.listLimit - this.listY + this.rowHeight * 4;
							pos.y += this.listLimit - this.listY + this.rowHeight * 4;
							sal.y += this.listLimit - this.listY + this.rowHeight * 4;
							name.work[0] = index;
							this.fillRow(t, index);
						}
					}
				} else if (name.y > this.listLimit + this.rowHeight * 2) {
					// This mirrors the upward case. A row more than two rows below listLimit moves
					// up 696 pixels and takes the record twelve earlier, unless that index would
					// fall below 0.
					int index = name.work[0] - this.rowCount2;
					if (index >= 0) {
						name.y -= this.listLimit - this.listY + this.rowHeight * 4;
						date.y -= this.listLimit - this.listY + this.rowHeight * 4;
						val.y -= this.listLimit - this.listY + this.rowHeight * 4;
						pos.y -= this.listLimit - this.listY + this.rowHeight * 4;
						sal.y -= this.listLimit - this.listY + this.rowHeight * 4;
						name.work[0] = index;
						this.fillRow(t, index);
					}
				}
			}
			this.currentIndex = -1;
		}
	}

    public void updateTopMenu() {
        // flags[100] is this menu's state. State 30 waits for the fade, then moves to the state
        // stored in flags[101]. state is read once, so a state set here takes effect next frame,
        // while state 0 loads and also draws in the same frame.
        int state = this.flags[100];
        if (state == 0) {
            this.loadTopMenu();
            this.loadCommon();
            this.enterMenu(1);
            this.sceneManager.params[0] = 0;
            this.sceneManager.params[1] = 0;
            this.dialog.reset(2);
            this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            this.flags[100] = 30;
            // flags[1] is the screen last left, set in update(). Coming back from screens 1 to 3
            // skips the three guide pages.
            if (flags[1] != 1 && flags[1] != 2 && flags[1] != 3) {
                this.flags[101] = 40;
                // Bit 0 of mode is set while the guide shows and cleared when the third page is
                // passed.
                this.mode |= 1;
                this.renderer.startClip(this.renderer.clips[54], 0.0F, 0.0F, true);
                this.showGuidePage(0);
            } else {
                this.showModeTitle(0);
                this.setCursor(1, 1);
                this.flags[101] = 20;
            }
        }
        if (state == 100) {
            this.releaseTopMenu();
            this.releaseCommon();
            this.flags[100] = 0;
            this.leaveMenu();
            this.sceneManager.nextScene = this.sceneManager.titleScene;
        } else {
            if (state == 40) {
                int buttonIndex = pollGuide();
                // -1 leaves the guide: the screen fades out, then state 100 returns to the title
                // scene.
                if (buttonIndex == -1) {
                    this.renderer.stopClip();
                    this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    this.flags[100] = 30;
                    this.flags[101] = 100;
                }
                if (buttonIndex == 1) {
                    this.showGuidePage(1);
                    this.flags[100] = 41;
                }
            }
            if (state == 41) {
                int buttonIndex = pollGuide();
                if (buttonIndex == -1) {
                    this.renderer.stopClip();
                    this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    this.flags[100] = 30;
                    this.flags[101] = 100;
                }
                if (buttonIndex == 1) {
                    this.showGuidePage(2);
                    this.flags[100] = 42;
                }
            }
            if (state == 42) {
                int buttonIndex = pollGuide();
                if (buttonIndex == -1) {
                    this.renderer.stopClip();
                    this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                    this.flags[100] = 30;
                    this.flags[101] = 100;
                }
                if (buttonIndex == 1) {
                    this.renderer.stopClip();
                    this.showModeTitle(0);
                    this.setCursor(1, 1);
                    // -2 clears only bit 0, undoing the bit set when the guide opened.
                    this.mode &= -2;
                    this.flags[100] = 20;
                }
            }
            // flags[102] is the button index stored by handleTopMenuInput. 6 starts the game
            // scene; 3 to 5 switch to screens 1 to 3 with currentSlot2 0, 1 or 2.
            if (state == 10) {
                this.releaseTopMenu();
                this.releaseCommon();
                this.flags[100] = 0;
                if (this.flags[102] == 6) {
                    this.sceneManager.nextScene = this.sceneManager.gameScene;
                    this.leaveMenu();
                }
                if (this.flags[102] == 3) {
                    this.flags[0] = 1;
                    this.currentSlot2 = 0;
                }
                if (this.flags[102] == 4) {
                    this.flags[0] = 2;
                    this.currentSlot2 = 1;
                }
                if (this.flags[102] == 5) {
                    this.flags[0] = 3;
                    this.currentSlot2 = 2;
                }
            }
            if (state == 30) {
                if (this.renderer.fadeFinished() != 0) {
                    this.flags[100] = this.flags[101];
                }
            }
            if (state == 20) {
                this.handleTopMenuInput();
            }
            // Drawing still runs in the frame that released the sprites. The draw methods check
            // for null arrays, so nothing is drawn then.
            this.drawTopMenu();
            this.drawCommon();
        }
    }

    public void loadTopMenu() {
        this.countA = 7;
        this.bitmapsA = new Bitmap[this.countA];
        for (int index = 0; index != this.countA; ++index) {
            // menuBitmapIds must hold at least countA entries; the same holds for the option and
            // difficulty id tables.
            this.renderer.loadBitmap(this.bitmapsA, index, this.menuBitmapIds[index], 1);
        }
        this.indexA = 7;
        this.menuSprites = new Sprite[this.indexA];
        for (int row = 0; row != this.indexA; ++row) {
            // Each layout row holds left, top, srcX, srcY, width, height, hit width, hit height,
            // bitmap index, a pressed flag and a hidden flag. A hit width of 0 leaves the sprite
            // untouchable.
            int left = this.menuLayout[row][0];
            int top = this.menuLayout[row][1];
            int srcX = this.menuLayout[row][2];
            int srcY = this.menuLayout[row][3];
            int width = this.menuLayout[row][4];
            int height = this.menuLayout[row][5];
            int hitWidth = this.menuLayout[row][6];
            int hitHeight = this.menuLayout[row][7];
            int bitmapIndex = this.menuLayout[row][8];
            int pressed = this.menuLayout[row][9];
            int hidden = this.menuLayout[row][10];
            Sprite sprite = null;
            sprite = (this.menuSprites[row] = new Sprite(this.bitmapsA[bitmapIndex], left, top, srcX, srcY, width, height, 0, 0));
            if (hitWidth != 0) {
                sprite.hitWidth = hitWidth;
                sprite.hitHeight = hitHeight;
                sprite.hitMode = 4;
            }
            // A nonzero pressed flag starts the sprite on the lower frame, the one the press
            // countdown returns to.
            if (pressed != 0) {
                sprite.srcY = sprite.height;
            }
            if (hidden != 0) {
                sprite.alpha = 0;
            }
        }
    }

    public void releaseTopMenu() {
        if (this.bitmapsA != null) {
            for (int index = 0; index != this.countA; ++index) {
                if (this.bitmapsA[index] != null) {
                    this.renderer.releaseBitmap(this.bitmapsA, index);
                }
            }
            this.bitmapsA = null;
        }
        if (this.menuSprites != null) {
            for (int index = 0; index != this.indexA; ++index) {
                if (this.menuSprites[index] != null) {
                    this.menuSprites[index] = null;
                }
            }
            this.menuSprites = null;
        }
    }

    public void drawTopMenu() {
        if (this.menuSprites != null) {
            Renderer renderer = this.renderer;
            renderer.drawFlags |= 1;
            this.renderer.clearColor = Color.rgb(0, 0, 0);
            for (int index = 0; index != this.indexA; ++index) {
                Sprite denmu = this.menuSprites[index];
                if (denmu != null) {
                    if (denmu.alpha != 0) {
                        if (denmu.work[0] > 0) {
                            if (--denmu.work[0] == 0) {
                                denmu.srcY = denmu.height;
                            }
                        }
                        this.renderer.draw(denmu);
                    }
                }
            }
        }
    }

    public void handleTopMenuInput() {
        for (int index = 3; index <= 6; ++index) {
            Sprite denmu = this.menuSprites[index];
            if (denmu.alpha != 0) {
                // A grey tint marks a disabled button, which is never hit-tested.
                if (denmu.tint != Color.rgb(128, 128, 128)) {
                    // The touch area uses the layout hit size, padded 16 pixels on every side.
                    if (this.renderer.hitTest(4, denmu.x - 16, denmu.y - 16, denmu.hitWidth + 32, denmu.hitHeight + 32) != 0) {
                        denmu.srcY = 0;
                        denmu.work[0] = 3;
                        this.flags[102] = index;
                        this.renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                        this.flags[100] = 30;
                        this.flags[101] = 10;
                    }
                }
            }
        }
    }

    public void updateOptionMenu() {
        int state = this.flags[110];
        if (state == 0) {
            this.currentSlot2 = 0;
            this.loadOptionMenu();
            this.loadCommon();
            this.showModeTitle(0);
            this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            this.flags[110] = 30;
            this.flags[111] = 20;
        }
        if (state == 100) {
            this.releaseOptionMenu();
            this.releaseCommon();
            this.flags[110] = 0;
            this.leaveMenu();
            this.sceneManager.nextScene = this.sceneManager.titleScene;
        } else {
            if (state == 10) {
                this.releaseOptionMenu();
                this.releaseCommon();
                this.flags[110] = 0;
                // Changing flags[0] hands control to another screen from the next frame on, and
                // update() records 1 as the screen left.
                this.flags[0] = this.flags[2];
            }
            if (state == 30) {
                if (this.renderer.fadeFinished() != 0) {
                    this.flags[110] = this.flags[111];
                }
            }
            if (state == 20) {
                this.handleOptionMenuInput();
            }
            if (state == 40) {
                // 0 means the selection is still open and -1 means cancel. -2 leaves for the
                // title. Any other value is kept in choice and passes through state 50 back to 20.
                // Every result but 0 and -2 resets the dialog and fades in.
                int alertButtonId = this.cachedMatches.pollSelection(2);
                if (alertButtonId == -2) {
                    this.flags[110] = 100;
                    return;
                } else if (alertButtonId == 0) {
                    return;
                } else if (alertButtonId == -1) {
                    this.flags[111] = 20;
                } else {
                    this.choice = alertButtonId;
                    this.flags[111] = 50;
                    this.showModeTitle(0);
                }
                this.dialog.reset(2);
                this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                this.flags[110] = 30;
            }
            if (state == 50) {
                this.flags[110] = 20;
            }
            if (state == 60) {
                if (this.pollConfirm() != 0) {
                    this.flags[110] = 20;
                }
            }
            this.drawOptionMenu();
            this.drawCommon();
        }
    }

    public void loadOptionMenu() {
        this.countC = 11;
        this.bitmapsB4 = new Bitmap[this.countC];
        for (int index = 0; index != this.countC; ++index) {
            this.renderer.loadBitmap(this.bitmapsB4, index, this.optionBitmapIds[index], 1);
        }
        this.countB8 = 11;
        this.optionSprites = new Sprite[this.countB8];
        for (int row = 0; row != this.countB8; ++row) {
            int left = this.optionLayout[row][0];
            int top = this.optionLayout[row][1];
            int srcX = this.optionLayout[row][2];
            int srcY = this.optionLayout[row][3];
            int width = this.optionLayout[row][4];
            int height = this.optionLayout[row][5];
            int hitWidth = this.optionLayout[row][6];
            int hitHeight = this.optionLayout[row][7];
            int bitmapIndex = this.optionLayout[row][8];
            int pressed = this.optionLayout[row][9];
            int hidden = this.optionLayout[row][10];
            Sprite sprite = null;
            sprite = (this.optionSprites[row] = new Sprite(this.bitmapsB4[bitmapIndex], left, top, srcX, srcY, width, height, 0, 0));
            if (hitWidth != 0) {
                sprite.hitWidth = hitWidth;
                sprite.hitHeight = hitHeight;
                sprite.hitMode = 4;
            }
            if (pressed != 0) {
                sprite.srcY = sprite.height;
            }
            if (hidden != 0) {
                sprite.alpha = 0;
            }
        }
        // Button 7 is greyed, so handleOptionMenuInput never acts on it.
        Sprite sprite = this.optionSprites[7];
        sprite.tint = Color.rgb(128, 128, 128);
        sprite.setState(1);
    }

    public void releaseOptionMenu() {
        if (this.bitmapsB4 != null) {
            for (int index = 0; index != this.countC; ++index) {
                if (this.bitmapsB4[index] != null) {
                    this.renderer.releaseBitmap(this.bitmapsB4, index);
                }
            }
            this.bitmapsB4 = null;
        }
        if (this.optionSprites != null) {
            for (int index = 0; index != this.countB8; ++index) {
                if (this.optionSprites[index] != null) {
                    this.optionSprites[index] = null;
                }
            }
            this.optionSprites = null;
        }
    }

    public void drawOptionMenu() {
        if (this.optionSprites != null) {
            Renderer renderer = this.renderer;
            renderer.drawFlags |= 1;
            this.renderer.clearColor = Color.rgb(0, 0, 0);
            for (int index = 0; index != this.countB8; ++index) {
                Sprite denmu = this.optionSprites[index];
                if (denmu != null) {
                    if (denmu.alpha != 0) {
                        if (denmu.work[0] > 0) {
                            if (--denmu.work[0] == 0) {
                                denmu.srcY = denmu.height;
                            }
                        }
                        this.renderer.draw(denmu);
                    }
                }
            }
        }
    }

    public void handleOptionMenuInput() {
        for (int index = 3; index <= 10; ++index) {
            Sprite denmu = this.optionSprites[index];
            if (denmu.alpha != 0) {
                if (denmu.tint != Color.rgb(128, 128, 128)) {
                    if (this.renderer.hitTest(4, denmu.x - 8, denmu.y - 16, denmu.width + 16, denmu.height + 32) != 0) {
                        denmu.srcY = 0;
                        denmu.work[0] = 3;
                        this.flags[112] = index;
                        // bu false skips the fade: button 6 goes straight to confirm state 60.
                        boolean bu = true;
                        // Buttons put the next screen into flags[2] (10 to 0, 4 to 4, 5 to 5, 8 to
                        // 2, 9 to 3), and state 10 then copies it into flags[0]. Button 3 instead
                        // opens the slot selection and waits in state 40.
                        if (this.flags[112] == 10) {
                            this.flags[111] = 10;
                            this.flags[2] = 0;
                        }
                        if (this.flags[112] == 3) {
                            this.openSlotSelect();
                            this.flags[111] = 40;
                        }
                        if (this.flags[112] == 4) {
                            this.flags[111] = 10;
                            this.flags[2] = 4;
                        }
                        if (this.flags[112] == 5) {
                            this.flags[111] = 10;
                            this.flags[2] = 5;
                        }
                        if (this.flags[112] == 6) {
                            this.flags[110] = 60;
                            bu = false;
                        }
                        if (this.flags[112] == 9) {
                            this.flags[111] = 10;
                            this.flags[2] = 3;
                        }
                        if (this.flags[112] == 8) {
                            this.flags[111] = 10;
                            this.flags[2] = 2;
                        }
                        if (bu == true) {
                            this.renderer.startFade(1, 16, Color.rgb(0, 0, 0));
                            this.flags[110] = 30;
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the same state machine as the option menu, on flags[113] and flags[114], with
     * currentSlot2 1 and mode title 1.
     */
    public void updateDifficultyMenu() {
        int state = this.flags[113];
        if (state == 0) {
            this.currentSlot2 = 1;
            this.loadDifficultyMenu();
            this.loadCommon();
            this.showModeTitle(1);
            this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
            this.flags[113] = 30;
            this.flags[114] = 20;
        }
        if (state == 100) {
            this.releaseDifficultyMenu();
            this.releaseCommon();
            this.flags[113] = 0;
            this.leaveMenu();
            this.sceneManager.nextScene = this.sceneManager.titleScene;
        } else {
            if (state == 10) {
                this.releaseDifficultyMenu();
                this.releaseCommon();
                this.flags[113] = 0;
                // Uses the screen number stored in flags[2] when a button was pressed.
                this.flags[0] = this.flags[2];
            }
            if (state == 30) {
                if (this.renderer.fadeFinished() != 0) {
                    this.flags[113] = this.flags[114];
                }
            }
            if (state == 20) {
                this.handleDifficultyMenuInput();
            }
            if (state == 40) {
                int alertButtonId = this.cachedMatches.pollSelection(2);
                if (alertButtonId == -2) {
                    this.flags[113] = 100;
                    return;
                } else if (alertButtonId == 0) {
                    return;
                } else if (alertButtonId == -1) {
                    this.flags[114] = 20;
                } else {
                    this.choice = alertButtonId;
                    this.flags[114] = 50;
                    this.showModeTitle(1);
                }
                this.dialog.reset(2);
                this.renderer.startFade(0, 16, Color.rgb(0, 0, 0));
                this.flags[113] = 30;
            }
            if (state == 50) {
                this.flags[113] = 20;
            }
            if (state == 60) {
                if (this.pollConfirm() != 0) {
                    this.flags[113] = 20;
                }
            }
            this.drawDifficultyMenu();
            this.drawCommon();
        }
    }

    public void loadDifficultyMenu() {
        this.countC5 = 11;
        this.bitmapsC2 = new Bitmap[this.countC5];
        for (int index = 0; index != this.countC5; ++index) {
            this.renderer.loadBitmap(this.bitmapsC2, index, this.difficultyBitmapIds[index], 1);
        }
        this.countC6 = 11;
        this.difficultySprites = new Sprite[this.countC6];
        for (int row = 0; row != this.countC6; ++row) {
            int left = this.difficultyLayout[row][0];
            int top = this.difficultyLayout[row][1];
            int srcX = this.difficultyLayout[row][2];
            int srcY = this.difficultyLayout[row][3];
            int width = this.difficultyLayout[row][4];
            int height = this.difficultyLayout[row][5];
            int hitWidth = this.difficultyLayout[row][6];
            int hitHeight = this.difficultyLayout[row][7];
            int bitmapIndex = this.difficultyLayout[row][8];
            int pressed = this.difficultyLayout[row][9];
            int hidden = this.difficultyLayout[row][10];
            Sprite sprite = null;
            sprite = (this.difficultySprites[row] = new Sprite(this.bitmapsC2[bitmapIndex], left, top, srcX, srcY, width, height, 0, 0));
            if (hitWidth != 0) {
                sprite.hitWidth = hitWidth;
                sprite.hitHeight = hitHeight;
                sprite.hitMode = 4;
            }
            if (pressed != 0) {
                sprite.srcY = sprite.height;
            }
            if (hidden != 0) {
                sprite.alpha = 0;
            }
        }
        // Button 8 is greyed, so it is skipped in the same way.
        Sprite sprite = this.difficultySprites[8];
        sprite.tint = Color.rgb(128, 128, 128);
        sprite.setState(1);
    }

    public int getEntryValue(int index) {
        // index must be a valid entry position; there is no range check.
        return this.dialog.entries[index].value;
    }

    /**
     * Only the branch matching flags[0] as read here runs, so a screen change made inside it runs
     * from the next frame.
     */
    public void update() {
        int screen = this.flags[0];
        if (screen == 0) {
            this.updateTopMenu();
        }
        if (screen == 1) {
            this.updateOptionMenu();
        }
        if (screen == 2) {
            this.updateDifficultyMenu();
        }
        if (screen == 5) {
            this.updateRankingScreen();
        }
        if (screen == 4) {
            this.updateRecordScreen();
        }
        if (screen == 3) {
            this.updateThirdMenu();
        }
        if (screen == 6) {
            this.updateHistoryScreen();
        }
        if (screen == 7) {
            this.updateStatsScreen();
        }
        if (screen == 8) {
            this.updateGalleryScreen();
        }
        if (screen == 9) {
            this.updateHelpScreen();
        }
        // remember the screen that was left
        if (screen != this.flags[0]) {
            this.flags[1] = screen;
        }
        // The dialog is updated every frame, whichever screen is active.
        this.dialog.update();
    }

}
