/*
 * Animates a sprite in one of three modes, chosen by the constructor and kept in state bits. Bit
 * 16 plays part-based frames read from a packed byte table through drawFrame. Bit 64 streams
 * whole-frame bitmaps through two double-buffered slot pairs through update. With neither bit set,
 * a command list picks source rectangles for a single SpriteSlot. play dispatches on these bits;
 * each call counts one tick, advances when due and draws. In every mode bit 1 stops drawing and
 * bit 2 marks the animation finished, which stops further advance.
 */
package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;

public final class SpriteAnimation {

	/**
	 * Single sprite used in command mode; play sets its srcX/srcY from xs and ys.
	 */
	public SpriteSlot cell;
	public int[] xs;
	public int[] ys;
	/**
	 * Command list of (hold count, index into xs/ys) pairs, plus markers: -1 finishes, -2 marks a
	 * loop start, -3 hides, -8 jumps back to the mark.
	 */
	public int[] commands;
	public int state;
	public int repeatCounter;
	public int commandPos;
	public int commandCount;
	/**
	 * Position just past the last -2 marker; -8 jumps here.
	 */
	public int loopStart;

	public int pattern;
	public int currentFrame;
	/**
	 * Index of the next 6-byte entry of the current data-mode frame.
	 */
	public int frameIndex;
	public int partCount;
	public int partStart;
	public int offsetX;
	public int offsetY;
	/**
	 * Packed table: bytes 0-1 give the pattern table offset, bytes 2-3 the frame index table
	 * offset, and 20-byte part records start at byte 4.
	 */
	public byte[] data;
	public GameCanvas loader;
	public SpriteSlot[] parts;
	public int[] spareArray;

	public int layer;
	public int originX;
	public int originY;
	public int resourceIndex;
	public int holdTime;
	public SpriteSlot[] cells;
	public String name;

	/**
	 * Two slots each: one holds the frame on screen, the other receives the next frame.
	 */
	public Bitmap[] bitmapsB;
	public Bitmap[] bitmapsC;
	public int bufferIndexB;
	public int bufferIndexC;

	/**
	 * One byte per frame, read up to the first zero; a value of 49 routes the frame through
	 * bitmapsB to cells[0].
	 */
	public byte[] frameSequence;
	public int frameStep;
	public int frameCount;
	public int frameTimer;
	public boolean frameReady;
	public boolean frameWaiting;
	/**
	 * Alpha applied to both cells; frames advance only while it is exactly 1.0.
	 */
	public double speed;
	public double speedStep;

	public Bitmap image;
	public int frameOffset;
	public int tableOffset;
	public int spareSlot;
	public int spareCount;
	public int baseWidth;
	public int baseHeight;

	/**
	 * Data mode: data needs at least two bytes. currentFrame -1 keeps drawFrame idle until
	 * setFrame picks a frame.
	 */
	public SpriteAnimation(Bitmap bitmap, int layer, byte[] data) {
		this.image = bitmap;
		this.layer = layer;
		this.data = data;
		this.partCount = 0;
		this.currentFrame = -1;
		this.partStart = 0;
		this.pattern = 0;
		this.state = 16;
		// The low byte is masked and the high byte stays signed. Bytes 0x10, 0x02 give 16 + 2*256
		// = 528, and bytes 0xFF, 0xFF give 255 - 256 = -1.
		this.tableOffset = (this.data[0] & 255) + this.data[1] * 256;
	}

	/**
	 * Streaming mode. resetFields runs first so the assignments after it override its defaults.
	 * Both cells start at (x, y) with no image, and a null name defers loadSequence until update
	 * or reset.
	 */
	public SpriteAnimation(GameCanvas loader, int x, int y, int layer, String name, int resource, int holdTime) {
		this.resetFields();
		this.loader = loader;
		this.name = name;
		this.resourceIndex = resource;
		this.holdTime = holdTime;
		this.bitmapsB = new Bitmap[2];
		loader.allocateBitmaps(this.bitmapsB, 2);
		this.bitmapsC = new Bitmap[2];
		loader.allocateBitmaps(this.bitmapsC, 2);
		this.cells = new SpriteSlot[2];
		this.cells[0] = new SpriteSlot(null, x, y, 0, 0, 0, 0, layer, 0);
		this.cells[1] = new SpriteSlot(null, x, y, 0, 0, 0, 0, layer, 0);
		this.originX = x;
		this.originY = y;
		this.layer = layer;
		this.state = 64;
		if (name != null) {
			this.loadSequence();
		}

	}

	/**
	 * Command mode: state 0 sends play into the command branch, and repeatCounter 0 makes the
	 * first call read the first command.
	 */
	public SpriteAnimation(SpriteSlot s, int[] xs, int[] ys, int[] commands) {
		this.cell = s;
		this.xs = xs;
		this.ys = ys;
		this.commands = commands;
		this.commandCount = 0;
		this.repeatCounter = 0;
		this.state = 0;
		this.commandPos = 0;
		this.loopStart = 0;
	}

	/**
	 * currentFrame -1 keeps drawFrame from doing anything until setFrame runs.
	 */
	public void clearParts() {
		if (this.parts != null) {
			for (int i = 0; i != this.partCount; ++i) {
				this.parts[i] = null;
			}

			this.parts = null;
		}

		this.partCount = 0;
		this.currentFrame = -1;
	}

	/**
	 * Frame 0 resets state to 0, which takes play out of data mode. Any other frame is 1-based,
	 * and its offset comes from a table at the 16-bit value in bytes 2-3, two bytes per frame;
	 * frame 3 reads indexEntry + 4. Because repeatCounter is 0, the next drawFrame reads entry 0
	 * at once.
	 */
	public void setFrame(int frame) {
		this.currentFrame = frame;
		this.commandPos = 0;
		this.repeatCounter = 0;
		this.commandCount = 0;
		this.state = 0;
		if (frame != 0) {
			this.state = 16;
			int indexEntry = (this.data[2] & 255) + this.data[3] * 256;
			int entryValue = this.data[indexEntry + (frame - 1) * 2] & 255;
			this.frameOffset = entryValue + this.data[indexEntry + (frame - 1) * 2 + 1] * 256;
			this.frameIndex = 0;
		}

	}

	/**
	 * In streaming mode, restarts at (x, y): frees all bitmaps and rewinds frameStep, the timers
	 * and the buffer indexes. With cells null, only name, resource and holdTime are stored. A null
	 * name keeps the old name and skips reloading.
	 */
	public void reset(int x, int y, String name, int resource, int holdTime) {
		if (name != null) {
			this.name = name;
		}

		this.resourceIndex = resource;
		this.holdTime = holdTime;
		if (this.cells != null) {
			if (this.frameSequence != null) {
				this.frameSequence = null;
			}

			int bitmapIndex;
			for (bitmapIndex = 0; bitmapIndex != 2; ++bitmapIndex) {
				if (this.bitmapsB[bitmapIndex] != null) {
					this.loader.releaseBitmap(this.bitmapsB, bitmapIndex);
				}
			}

			for (bitmapIndex = 0; bitmapIndex != 2; ++bitmapIndex) {
				if (this.bitmapsC[bitmapIndex] != null) {
					this.loader.releaseBitmap(this.bitmapsC, bitmapIndex);
				}
			}

			this.cells[0].image = null;
			this.cells[1].image = null;
			cells[0].x = x;
			this.cells[1].x = x;
			this.originX = x;
			cells[0].y = y;
			this.cells[1].y = y;
			this.originY = y;
			// 0xffffff7c clears bits 1, 2 and 128, and the next mask clears 256, so mode bits such
			// as 64 survive.
			this.state &= 0xffffff7c;
			this.state &= 0xfffffeff;
			this.frameStep = 0;
			this.frameTimer = 0;
			this.bufferIndexB = 0;
			this.bufferIndexC = 0;
			this.frameReady = false;
			this.frameWaiting = false;
			if (name != null) {
				this.loadSequence();
			}
		}

	}

	/**
	 * Bit 16 goes to drawFrame; otherwise bit 64 goes to update; otherwise the command list runs.
	 */
	public void play(GameCanvas g) {
		if ((this.state & 16) != 0) {
			this.drawFrame(g);
		} else if ((this.state & 64) != 0) {
			update();
		} else {
			// Skipped while bit 2 or bit 4 is set, so the last source rectangle stays on screen.
			if (this.commands != null && (this.state & 6) == 0) {
				// Each call decrements repeatCounter, and at 0 or below the next command is read.
				// With {3, 0, 2, 1, -8}, index 0 holds for three calls, then index 1 for two, then
				// -8 jumps to loopStart 0 and index 0 returns. Only -2 continues the loop within
				// the same call, to read the pair after it.
				while (--this.repeatCounter <= 0) {
					if (this.commands[this.commandPos] == -1) {
						this.state |= 2;
						break;
					}

					if (this.commands[this.commandPos] == -2) {
						this.state |= 8;
						this.loopStart = ++this.commandPos;
					} else {
						if (this.commands[this.commandPos] == -3) {
							this.state |= 1;
							break;
						}

						// -8 sets bit 8 and falls through to read the pair at loopStart.
						if (this.commands[this.commandPos] == -8) {
							this.state |= 8;
							this.commandPos = this.loopStart;
						}

						this.repeatCounter = this.commands[this.commandPos++];
						int index = this.commands[this.commandPos++];
						this.cell.srcX = this.xs[index];
						this.cell.srcY = this.ys[index];
						++this.commandCount;
						break;
					}
				}
			}

			// -3 stops drawing, while -1 keeps showing the last frame.
			if ((this.state & 1) == 0) {
				g.drawSprite(this.cell);
			}
		}
	}

	/**
	 * Restarts with a new list; state 0 also clears any mode, finish and hide bits.
	 */
	public void setCommands(int[] commands) {
		this.commands = commands;
		this.commandPos = 0;
		this.repeatCounter = 0;
		this.state = 0;
		this.commandCount = 0;
		this.loopStart = 0;
	}

	/**
	 * Requests resource index into slot unless getLoadStatus returns 120. frameReady becomes true
	 * either way, so update still swaps on a later call.
	 */
	public void loadBitmaps(Bitmap[] bitmaps, int slot, int index) {
		if (this.loader.getLoadStatus(this.name, index) != 120) {
			if (bitmaps != null) {
				this.loader.loadBitmap(bitmaps, slot, this.name, index);
			}
		}

		this.frameReady = true;
	}

	/**
	 * Speed 1.0 means fully opaque and lets frames advance. image, data, parts and layer keep
	 * their values.
	 */
	public void resetFields() {
		this.cell = null;
		this.xs = null;
		this.ys = null;
		this.commands = null;
		this.state = 0;
		this.repeatCounter = 0;
		this.commandPos = 0;
		this.commandCount = 0;
		this.loopStart = 0;
		this.spareArray = null;
		this.cells = null;
		this.bitmapsB = null;
		this.bitmapsC = null;
		this.bufferIndexB = 0;
		this.bufferIndexC = 0;
		this.frameCount = 0;
		this.frameStep = 0;
		this.holdTime = 0;
		this.frameTimer = 0;
		this.name = "";
		this.frameSequence = null;
		this.frameReady = false;
		this.frameWaiting = false;
		this.speed = 1.0D;
		this.speedStep = 0.0D;
		this.spareCount = 0;
		this.spareSlot = 0;
	}

	/**
	 * Returns at once while currentFrame is 0 or less. When repeatCounter reaches 0 (and bits 2
	 * and 4 are clear), reads the next frame entry and rebuilds parts from its pattern. Then,
	 * unless bit 1 is set, positions and draws every part.
	 */
	public void drawFrame(GameCanvas g) {
		if (this.currentFrame > 0) {
			if ((this.state & 6) == 0 && --this.repeatCounter <= 0) {
				// frameIndex reaching data[frameOffset] ends the entry list, and
				// data[frameOffset+1] is the entry to resume from. If frameIndex is one past that
				// entry, bit 2 finishes the animation, and bit 0 of data[frameOffset+2] then drops
				// the parts. Otherwise bit 8 is set and playback loops.
				if (this.data[this.frameOffset + 0] == this.frameIndex) {
					if (this.frameIndex == this.data[this.frameOffset + 1] + 1) {
						this.state |= 2;
						if ((this.data[this.frameOffset + 2] & 1) != 0) {
							this.clearParts();
							return;
						}
					} else {
						this.state |= 8;
					}
					this.frameIndex = data[frameOffset + 1];
				}

				// Entries are 6 bytes after a 3-byte header: pattern at +3, hold count at +4,
				// offsetX at +5 and offsetY at +7. For frameIndex 2, the pattern sits at
				// frameOffset + 15.
				int frameEntryPos = this.frameOffset + this.frameIndex * 6;
				this.pattern = this.data[frameEntryPos + 3] & 255;
				this.repeatCounter = this.data[frameEntryPos + 4] & 255;
				int offsetLow = this.data[frameEntryPos + 5] & 255;
				this.offsetX = this.data[frameEntryPos + 5 + 1] * 256;
				this.offsetX += offsetLow;
				offsetLow = this.data[frameEntryPos + 7] & 255;
				this.offsetY = this.data[frameEntryPos + 7 + 1] * 256;
				this.offsetY += offsetLow;
				if (this.parts != null) {
					for (int i = 0; i != this.partCount; ++i) {
						this.parts[i] = null;
					}

					this.parts = null;
				}

				this.partCount = 0;
				// The pattern table holds two bytes per pattern: the part count, then the index of
				// the first part record.
				this.partCount = this.data[this.tableOffset + this.pattern * 2 + 0] & 255;
				this.partStart = this.data[this.tableOffset + this.pattern * 2 + 1] & 255;
				this.parts = new SpriteSlot[this.partCount];
				// Parts are built from the last record backwards. partStart 5 and partCount 3 read
				// records 7, 6 and 5, at byte offsets 144, 124 and 104.
				int partIndex = this.partStart + this.partCount - 1;

				for (int i = 0; i != this.partCount; ++i) {
					// Record fields: x +0, y +2, srcX +4, srcY +6, width +8, height +10, opacity
					// +12, angle +14, and scaleX +16 and scaleY +18 in percent.
					int partEntryPos = partIndex * 20 + 4;
					Bitmap srcImage = this.image;
					int srcX = this.data[partEntryPos + 4] & 255;
					srcX += this.data[partEntryPos + 4 + 1] * 256;
					int srcY = this.data[partEntryPos + 6] & 255;
					srcY += this.data[partEntryPos + 6 + 1] * 256;
					int srcWidth = this.data[partEntryPos + 8] & 255;
					srcWidth += this.data[partEntryPos + 8 + 1] * 256;
					int srcHeight = this.data[partEntryPos + 10] & 255;
					srcHeight += this.data[partEntryPos + 10 + 1] * 256;
					int destLayer = this.layer;
					this.parts[i] = new SpriteSlot(srcImage, 0, 0, srcX, srcY, srcWidth, srcHeight, destLayer, 0);
					--partIndex;
				}

				++this.frameIndex;
			}

			// Positions are recomputed on every call, so parts follow changes to originX and
			// originY even between entries.
			if ((this.state & 1) == 0) {
				int partIndex = this.partStart + this.partCount - 1;

				for (int i = 0; i != this.partCount; ++i) {
					int partEntryPos = partIndex * 20 + 4;
					this.parts[i].x = this.originX + this.offsetX;
					int partX = this.data[partEntryPos + 0] & 255;
					partX += this.data[partEntryPos + 0 + 1] * 256;
					this.parts[i].x += partX;
					this.parts[i].y = this.originY + this.offsetY;
					int partY = this.data[partEntryPos + 2] & 255;
					partY += this.data[partEntryPos + 2 + 1] * 256;
					this.parts[i].y += partY;
					int scaleX = this.data[partEntryPos + 16] & 255;
					scaleX += this.data[partEntryPos + 16 + 1] * 256;
					int scaleY = this.data[partEntryPos + 18] & 255;
					scaleY += this.data[partEntryPos + 18 + 1] * 256;
					// Any scale other than 100 percent switches to drawMode 6 and shifts the part
					// so it scales about its centre. With width 40 and scaleX 50, x moves by 20 -
					// 10 = +10.
					if (scaleX != 100 || scaleY != 100) {
						this.parts[i].setScale(scaleX / 100.0F, scaleY / 100.0F);
						this.parts[i].drawMode = 6;
						this.parts[i].x += this.parts[i].width / 2;
						this.parts[i].x -= this.parts[i].width * scaleX / 100 / 2;
						this.parts[i].y += this.parts[i].height / 2;
						this.parts[i].y -= scaleY * this.parts[i].height / 100 / 2;
					} else {
						this.parts[i].setScale(1.0F, 1.0F);
						this.parts[i].drawMode = 0;
					}

					int angle = this.data[partEntryPos + 14] & 255;
					angle += this.data[partEntryPos + 14 + 1] * 256;
					// A nonzero angle also forces drawMode 6, even at 100 percent scale.
					if (angle == 0) {
						this.parts[i].setAngle(0.0F);
					} else {
						this.parts[i].setAngle(angle);
						this.parts[i].drawMode = 6;
					}

					this.parts[i].setOpacity((this.data[partEntryPos + 12] & 255) + this.data[partEntryPos + 12 + 1] * 256);
					g.drawSprite(this.parts[i]);
					--partIndex;
				}
			}

		}
	}

	/**
	 * frameCount is the index of the first zero byte, or the length if there is none; bytes 49, 7,
	 * 49, 0 give 3. The first frame loads into bitmapsB[0], and the toggle sends the next B frame
	 * to slot 1. A nonzero loadBitmap result leaves cells[0] with no image, but the base size is
	 * still copied. An empty sequence changes nothing.
	 */
	public void loadSequence() {
		this.frameSequence = this.loader.readData(this.name, this.resourceIndex);
		int length = this.frameSequence.length;
		int i;
		if (length != 0) {
			for (i = 0; i != length; ++i) {
				if (this.frameSequence[i] == 0) {
					break;
				}
			}

			this.frameCount = i;
			i = this.loader.loadBitmap(this.bitmapsB, 0, this.name, this.resourceIndex + 1);
			this.bufferIndexB ^= 1;
			if (i != 0) {
				this.cells[0].image = null;
			} else {
				this.cells[0].image = this.bitmapsB[0];
			}

			this.baseWidth = this.cells[0].width = this.loader.loadedFrameSize.width;
			this.baseHeight = this.cells[0].height = this.loader.loadedFrameSize.height;
			this.cells[0].update();
		}

	}

	/**
	 * Frees all four slots and drops both cells; with cells null, later reset and releaseBitmaps
	 * calls do nothing.
	 */
	public void releaseBitmaps() {
		if (this.cells != null) {
			if (this.frameSequence != null) {
				this.frameSequence = null;
			}

			int i;
			for (i = 0; i != 2; ++i) {
				if (this.bitmapsB[i] != null) {
					this.loader.releaseBitmap(this.bitmapsB, i);
				}
			}

			this.bitmapsB = null;

			for (i = 0; i != 2; ++i) {
				if (this.bitmapsC[i] != null) {
					this.loader.releaseBitmap(this.bitmapsC, i);
				}
			}

			this.bitmapsC = null;

			for (i = 0; i != 2; ++i) {
				this.cells[i] = null;
			}

			this.cells = null;
		}

	}

	/**
	 * Streaming step. Each call advances frameTimer, and once it passes holdTime the frame
	 * preloaded for frameStep is shown and the next one is preloaded. In each slot pair, the
	 * bufferIndex slot receives the next frame while the other holds the one on screen.
	 */
	public void update() {
		byte[] scratch = new byte[256];
		// With bit 128 set, a ready frame gets one extra call (frameWaiting) before bit 2 ends the
		// animation.
		if ((this.state & 128) != 0 && this.frameReady) {
			if (!this.frameWaiting) {
				this.frameWaiting = true;
			} else {
				this.state |= 2;
			}
		}

		// 134 is 2|4|128; any of these bits stops advancing.
		if ((this.state & 134) == 0) {
			// On the first step, loads the sequence if needed, sizes cells[1] to the first frame,
			// and preloads step 1 from resourceIndex + 2.
			if (this.frameStep == 0) {
				if (this.frameSequence == null) {
					this.loadSequence();
				}

				this.cells[1].width = this.baseWidth;
				this.cells[1].height = this.baseHeight;
				++this.frameStep;
				this.frameReady = true;
				this.frameWaiting = false;
				if (this.frameStep <= this.frameCount - 1 && this.speed == 1.0D) {
					this.frameReady = false;
					this.frameWaiting = false;
					scratch[0] = this.frameSequence[this.frameStep];
					if (scratch[0] == 49) {
						this.loadBitmaps(this.bitmapsB, this.bufferIndexB, this.resourceIndex + 1 + this.frameStep);
					} else {
						this.loadBitmaps(this.bitmapsC, this.bufferIndexC, this.resourceIndex + 1 + this.frameStep);
					}
				}
			}

			++this.frameTimer;
			// With holdTime 3 and the frame loaded, the timer passes 3 on the fourth call, which
			// only sets frameWaiting; the swap happens on the fifth.
			if (this.frameTimer > this.holdTime) {
				// Once every frame has been shown, bit 2 is set. With bit 256, frameStep and
				// frameTimer rewind so the block below can restart.
				if (this.frameStep >= this.frameCount) {
					this.state |= 2;
					if ((this.state & 256) != 0) {
						this.frameStep = 0;
						this.frameTimer = 0;
					}
				} else if (this.frameReady) {
					if (!this.frameWaiting) {
						this.frameWaiting = true;
					} else if (this.speed == 1.0D) {
						this.frameTimer = 0;
						scratch[0] = this.frameSequence[this.frameStep];
						int i;
						if (scratch[0] == 49) {
							// Shows the newly loaded B frame, then flips to the other slot and
							// frees the frame it held, which becomes the next load target. A B
							// frame also blanks cells[1] and frees both C slots.
							this.cells[0].image = this.bitmapsB[this.bufferIndexB];
							this.cells[0].update();
							this.bufferIndexB ^= 1;
							if (this.bitmapsB[this.bufferIndexB] != null) {
								this.loader.releaseBitmap(this.bitmapsB, this.bufferIndexB);
							}

							this.cells[1].image = null;

							for (i = 0; i != 2; ++i) {
								if (this.bitmapsC[i] != null) {
									this.loader.releaseBitmap(this.bitmapsC, i);
								}
							}
						} else {
							// A C frame goes into cells[1], which is drawn after cells[0];
							// cells[0] keeps its last B frame.
							this.cells[1].image = this.bitmapsC[this.bufferIndexC];
							this.cells[1].update();
							this.bufferIndexC ^= 1;
							if (this.bitmapsC[this.bufferIndexC] != null) {
								this.loader.releaseBitmap(this.bitmapsC, this.bufferIndexC);
							}
						}

						++this.frameStep;
						if (this.frameStep <= this.frameCount - 1) {
							this.frameReady = false;
							this.frameWaiting = false;
							scratch[0] = this.frameSequence[this.frameStep];
							if (scratch[0] == 49) {
								this.loadBitmaps(this.bitmapsB, this.bufferIndexB, this.resourceIndex + 1 + this.frameStep);
							} else {
								this.loadBitmaps(this.bitmapsC, this.bufferIndexC, this.resourceIndex + 1 + this.frameStep);
							}
						}
					}
				}
			}
		}

		// Looping restart: after another holdTime calls, frees every slot, reloads the first frame
		// into bitmapsB[0] and sets frameStep to 1.
		if ((this.state & 2) != 0 && (this.state & 132) == 0 && (this.state & 256) != 0 && this.frameStep == 0) {
			++this.frameTimer;
			if (this.frameTimer > this.holdTime) {
				this.frameStep = 1;

				int i;
				for (i = 0; i != 2; ++i) {
					if (this.bitmapsB[i] != null) {
						this.loader.releaseBitmap(this.bitmapsB, i);
					}
				}

				for (i = 0; i != 2; ++i) {
					if (this.bitmapsC[i] != null) {
						this.loader.releaseBitmap(this.bitmapsC, i);
					}
				}

				this.cells[1].image = null;
				this.loader.loadBitmap(this.bitmapsB, 0, this.name, this.resourceIndex + 1);
				this.cells[0].image = this.bitmapsB[0];
				this.cells[0].update();
			}
		}

		if ((this.state & 1) == 0) {
			int i;
			// Fades by speedStep each call, clamped to 0..1, and the step clears at the bound.
			// From 1.0 with step -0.25, the values are 0.75, 0.5, 0.25 and 0.0; the next call
			// clamps to 0 and stops.
			if (this.speedStep != 0.0D) {
				this.speed += this.speedStep;
				if (this.speed > 1.0D) {
					this.speed = 1.0D;
					this.speedStep = 0.0D;
				}

				if (this.speed < 0.0D) {
					this.speed = 0.0D;
					this.speedStep = 0.0D;
				}
			}

			// Both cells take originX/originY, layer and speed on every call, so changes show on
			// the next call.
			for (i = 0; i != 2; ++i) {
				this.cells[i].alpha = this.speed;
				this.cells[i].x = this.originX;
				this.cells[i].y = this.originY;
				this.cells[i].layer = this.layer;
			}

			if (this.cells[0].image != null) {
				this.loader.drawSprite(this.cells[0]);
			}

			// cells[1] is not drawn while a fade is in progress.
			if (this.cells[1].image != null && this.speed == 1.0D) {
				this.loader.drawSprite(this.cells[1]);
			}
		}

	}
}
