package jp.ralvavex.ooformation.king8.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import java.util.Random;

/**
 * Menu and record screens: holds the per-slot save data, match, group and ranking tables read
 * through dialog, and binds them into reused label sprites.
 */
public final class MenuScreen
{
	private Random	random;
	public GameCanvas	renderer;
	public GameState	sceneManager;
	public SceneManager	dialog;
	public ResponseSink	cachedMatches;
	public String[]		labels;
	public byte[]		dataBytes;
	public String		tempText;
	// List and table fields
	public int	currentIndex;
	public int	rowCount;
	public int	rowCount2;
	public int	rankingCount;
	public int	columns;

	public int	countA, countB, countC, countD, countE;

	public int		animTimer;
	public int		currentSlot2;
	public int[]	counters;

	// String table
	public String[]		captions;
	/**
	 * Per-slot arrays of 3 entries, allocated by resetSlot.
	 */
	public String[]		cardNames;
	public int[]		cardIds;
	public int[]		slotWins;

	public int[]	itemIds;
	public int[]	itemValues;
	public int		loadCounter;

	public DataRecord[]		cardViews;

	public int[]	slotExtras;

	public int[]		clearedFlags;
	public int			maxLevel;
	public int			choice;
	public int			mode;

	public ScrollBar	archive;
	private ScrollBar	innerArchive;

	public SpriteSlot		scrollUpper;
	public SpriteSlot[]		rowSprites;
	public SpriteSlot[]		listSprites;
	public SpriteSlot[]		extraSprites;
	public SpriteSlot		cursor;
	public int[]	cardIndices;
	// Timeline screen management
	public String[]		cardTitles;
	public int[]		gradeWidths;
	public int[]		gradeHeights;
	public int[]		days;
	public int[]		hours;
	public int[]		minutes;
	public int[]		resultKinds;
	public String[][]	playerNames;
	public String[][]	playerKanas;
	public SpriteSlot[]		roundResultViews;
	public int[][]		frameOffsets;
	public int[][]		frameIds;
	public byte[][]		frameData;
	public int[][]		counts;
	public String[][]	frameTitles;
	public String[][]	awayTeams;
	// Group display management
	public int[]		groupSizes;
	public String[][]	groupNames;
	public String[][]	descriptions;
	public String[][]	groupDetails;
	public int      	selectedIndex;
	public SpriteSlot[]	homeViews;
	public SpriteSlot[]	nameViews;
	public SpriteSlot[]	dateViews;
	public SpriteSlot[]	popupValues;
	private SpriteSlot overlayBackground;
	public SpriteSlot[]	popupExtras;
	public SpriteSlot	animStep;
	public SpriteSlot	headerView;
	public ScrollBar	overlayHost;

	private Bitmap[]	bitmapsA;
	private int			bitmapCountA;
	private SpriteSlot[]	menuSprites;
	private int				indexA;

	private Bitmap[]	bitmapsB1;
	private int			countB1;
	private SpriteSlot[]	cursorSprites;
	private int				cursorSpriteCount;

	private SpriteSlot[]	overlaySprites;
	private int				countB2;
	private Bitmap[]		bitmapsB2;
	private int				countB3;
	private SpriteSlot[]	menuSprites2;
	private int				countB4;
	private SpriteSlot[]	labelSprites;
	private int				countB5;
	private Bitmap[]		bitmapsB3;
	private int				countB6;
	private SpriteSlot[]	scrollSprites;
	private int				countB7;
	private Bitmap[]		bitmapsB4;
	private int				countB8;

	public EditText		nameInput;
	public EditText		dateInput;
	public EditText		levelInput;
	public int			flags[];
	private Bitmap[]	bitmapsC1;
	private int			countC1;
	private SpriteSlot[]	menuButtons;
	private int				countC2;
	private SpriteSlot[]	menuItems;
	private int				countC3;

	private SpriteSlot[]	optionSprites;
	private int				countC4;
	private Bitmap[]		bitmapsC2;
	private int				countC5;
	private SpriteSlot[]	difficultySprites;
	private int				countC6;
	private Bitmap[]		bitmapsC3;
	private int				countC7;
	private SpriteSlot[]	menuSprites3;
	private int				countC8;
	private SpriteSlot[]	labelSprites2;
	private int				countC9;
	private Bitmap[]		bitmapsC4;
	private int				countC10;
	private SpriteSlot[]	statusSprites;
	private int				countC11;

	private String			cachedText;
	public String			lastSaveText;

	int[]	cellFlags;
	public int[]	cellValues;
	public byte[]   payloadBytes;
	public byte[]   textBytes;
	public String	summaryText;
	public String	rankingTitle;
	public String	noteText;
	public String[]	rankingNames;
	public int[]	cardCounts;
	public int[]	rankingDraws;
	public int[]	rankingLosses;
	public int[]	rankingGames;
	// Game data management
	public int		currentSlot;

	public void initialize()
	{
		random = new Random();
		// Initialize labels with strings separated by zeros.
		flags	= new int[500];
		labels	= new String[115];
		renderer.loadResource(renderer.resourcePaths[1][186], 0, 1);
		int	pointCount	= 0;
		int	labelCount	= 0;
		byte[]	temp	= new byte[renderer.resourceSize];
		// Each zero byte ends one label, and the zero is copied into temp too. Bytes after the
		// last zero are never stored. More than 115 terminated strings would overrun labels.
		for (int i = 0; i < renderer.resourceSize; i++)
		{
			temp[pointCount++]	= renderer.resourceData[i];
			if (renderer.resourceData[i] == '\0')
			{
				renderer.decodeText(temp, 0);
				labels[labelCount++]	= renderer.decodedText;
				pointCount	= 0;
			}
		}
		// The buffer is dropped before the second load on the same path replaces it.
		renderer.resourceData	= null;
		renderer.loadResource(renderer.resourcePaths[1][186], 1, 1);
		dataBytes	= new byte[renderer.resourceSize];
		for (int i = 0; i < renderer.resourceSize; i++) 
			dataBytes[i]	= renderer.resourceData[i];
		renderer.resourceData	= null;
		// Objects
		overlayHost	= null;
		rowCount2		= 0;
		homeViews	= null;
		nameViews	= null;
		dateViews	= null;
		popupValues	= null;
		popupExtras	= null;
		headerView	= null;
		animStep	= null;
		archive		= null;
		rowCount		= 0;
		rowSprites	= null;
		listSprites	= null;
		extraSprites	= null;
		roundResultViews	= null;
		scrollUpper			= null;
		cursor				= null;
		bitmapsC1			= null;
		countC1			= 0;
		menuButtons		= null;
		countC2			= 0;
		menuItems		= null;
		countC3			= 0;
		choice			= 0;
		clearedFlags	= new int[3];
		cardIndices		= new int[3];
		slotExtras		= new int[3];
		mode		= 0;
		maxLevel	= 1;
		cardNames	= null;
		cardIds		= null;
		slotWins	= null;
		itemIds	= null;
		itemValues		= null;
		counters	= null;
		captions	= null;
		loadCounter		= 0;
		columns		= 0;
		cardTitles	= null;
		gradeWidths		= null;
		gradeHeights	= null;
		days		= null;
		hours		= null;
		minutes	= null;
		resultKinds	= null;
		playerNames = null;
		playerKanas = null;
		frameOffsets	= null;
		frameIds	= null;
		frameData = null;
		counts	= null;
		frameTitles = null;
		awayTeams = null;
		selectedIndex	= 0;
		groupSizes	= null;
		groupNames		= null;
		descriptions	= null;
		groupDetails		= null;
		bitmapsA			= null;
		bitmapCountA			= 0;
		menuSprites		= null;
		indexA			= 0;
		bitmapsB1			= null;
		countB1			= 0;
		cursorSprites	= null;
		cursorSpriteCount			= 0;
		overlaySprites			= null;
		countB2			= 0;
		bitmapsB2			= null;
		countB3			= 0;
		menuSprites2			= null;
		countB4			= 0;
		labelSprites			= null;
		countB5			= 0;
		bitmapsB3			= null;
		countB6			= 0;
		scrollSprites			= null;
		countB7			= 0;
		// These two calls reset the remaining fields; clearFields also sets currentSlot back to 0
		// and allocates cellValues.
		clearBitmaps();
		clearFields();
	}

	public void resetSlot(int index)
	{
		// The per-slot arrays are built on the first call only, each with 3 entries, so index must
		// be 0 to 2. This replaces the cardIndices, slotExtras and clearedFlags arrays made in
		// initialize. clearedFlags is not reset for the slot.
		if (cardNames == null)
		{
			cardNames	= new String[3];
			captions	= new String[3];
			cardIds	= new int[3];
			slotWins	= new int[3];
			itemIds	= new int[3];
			itemValues	= new int[3];
			counters	= new int[3];
			cardIndices	= new int[3];
			slotExtras	= new int[3];
			clearedFlags	= new int[3];
		}
		cardNames[index]	= null;
		captions[index]	= null;
		cardNames[index]	= "";
		captions[index]	= "";
		cardIds[index]		= 0;
		slotWins[index]		= 0;
		itemIds[index]	= 0;
		itemValues[index]		= 0;
		counters[index]	= 0;
		cardIndices[index]	= 0;
		slotExtras[index]		= 0;
		currentSlot	= index;
		// The fetch result is ignored here; loadSaveSlot reads it.
		dialog.fetchSaveData(index, 0);
	}

	public void bindRow(int containerIndex, int rowIndex)
	{
		// Store reference to avoid excessive array subscripting.
		SpriteSlot	nameLabel	= nameViews[containerIndex];
		SpriteSlot	dateLabel	= dateViews[containerIndex];
		SpriteSlot	resultLabel	= popupValues[containerIndex];

		tempText	= String.format("%s",   cardTitles[rowIndex]);
		nameLabel.setName(tempText);
		// The five parts are zero-padded except the first: 7, 3, 4, 5, 6 gives "7/03/04 05:06".
		tempText			=
			String.format("%d/%02d/%02d %02d:%02d",
					gradeWidths[rowIndex],
					gradeHeights[rowIndex],
					days[rowIndex],
					hours[rowIndex],
					minutes[rowIndex]
				);
		dateLabel.setName(tempText);
		int	resultIndex			= resultKinds[rowIndex];
		// The label set and its colors depend on the display mode.
		if (currentSlot2 == 0)
		{
			tempText		= String.format("%s",   labels[17 + resultIndex]);
			resultLabel.setName(tempText);
			if (resultIndex == 0)
				resultLabel.columns	= Color.rgb(248, 248, 248);
			if (resultIndex == 1)
				resultLabel.columns	= Color.rgb(128, 248, 128);
			if (resultIndex == 2)
				resultLabel.columns	= Color.rgb(248, 128, 64);
			if (resultIndex == 3)
				resultLabel.columns	= Color.rgb(128, 248, 248);
		}
		else
		{
			tempText		= String.format("%s",   labels[2 + resultIndex]);
			resultLabel.setName(tempText);
			if (resultIndex == 0)
				resultLabel.columns	= Color.rgb(248, 248, 248);
			if (resultIndex >= 1 && resultIndex <= 3)
				resultLabel.columns	= Color.rgb(128, 248, 128);
			if (resultIndex >= 4 && resultIndex <= 6)
				resultLabel.columns	= Color.rgb(128, 248, 248);
			if (resultIndex >= 7)
				resultLabel.columns	= Color.rgb(248, 128, 64);
		}
	}

	public void clearBitmaps()
	{
		bitmapsB4	= null;
		countB8	= 0;
		optionSprites	= null;
		countC4	= 0;
		bitmapsC2	= null;
		countC5	= 0;
		difficultySprites	= null;
		countC6	= 0;
	}

	public void setCurrentSlot(int index)
	{
		currentSlot	= index;
		// The fetch result is ignored here; loadRanking reads it.
		dialog.fetchRanking(0);
	}

	public void bindResultRow(int rowIndex, int teamIndex)
	{
		SpriteSlot	nameLabel	= listSprites[rowIndex];
		SpriteSlot	dateLabel	= extraSprites[rowIndex];
		SpriteSlot	resultLabel	= roundResultViews[rowIndex];

		if (currentSlot2 == 0)
		{
			tempText	= String.format("%s%d%s", labels[12], teamIndex + 1, labels[13]);
			nameLabel.setName(tempText);
			tempText	= String.format("%s VS %s", frameTitles[currentIndex][teamIndex], awayTeams[currentIndex][teamIndex]);
			dateLabel.setName(tempText);

			int	resultIndex	= frameIds[currentIndex][teamIndex];
			tempText	= String.format("%s", labels[17 + resultIndex]);
			resultLabel.setName(tempText);
			// The label is chosen before the decrement, so the colors map to stored results 1, 2
			// and 3; any other value keeps the row's previous color.
			resultIndex--;
			if (resultIndex == 0)
				resultLabel.columns	= Color.rgb(128, 248, 128);
			if (resultIndex == 1)
				resultLabel.columns	= Color.rgb(248, 128, 64);
			if (resultIndex == 2)
				resultLabel.columns	= Color.rgb(128, 248, 248);
		}
		else
		{
			SpriteSlot	e	= rowSprites[rowIndex];
			if (teamIndex >= 0 && teamIndex <= 6)
				e.image	= bitmapsB2[10];
			else
				e.image	= bitmapsB2[3];

			tempText	= null;
			// Teams 0 to 6 use labels 42 to 48. Above 6, the last column uses labels[49], unless
			// it is team 7. Other teams are numbered from 1, so team 8 shows as number 2.
			if (teamIndex <= 6)
				tempText	= String.format("%s", labels[42 + teamIndex]);
			else if (teamIndex == (columns-1) && teamIndex != 7)
				tempText	= String.format("%s", labels[49]);
			else
				tempText	= String.format("%s%d%s", labels[12], teamIndex - 7 + 1, labels[13]);
			nameLabel.setName(tempText);
			tempText	= String.format("%s VS %s", frameTitles[currentIndex][teamIndex], awayTeams[currentIndex][teamIndex]);
			dateLabel.setName(tempText);

			// The result is shown only when one is recorded.
			if (counts[currentIndex][teamIndex] != 0)
			{
				int	resultIndex	= frameIds[currentIndex][teamIndex];
				tempText	= String.format("%s", labels[17 + resultIndex]);
				resultLabel.setName(tempText);
				resultIndex--;
				// Rows are reused, so zoom is set back to 1.0 here after an earlier binding may
				// have set it to 0.0.
				resultLabel.zoom	= 1.0;
				if (resultIndex == 0)
					resultLabel.columns	= Color.rgb(128, 248, 128);
				if (resultIndex == 1)
					resultLabel.columns	= Color.rgb(248, 128, 64);
				if (resultIndex == 2)
					resultLabel.columns	= Color.rgb(128, 248, 248);
			}
			else
				resultLabel.zoom	= 0.0;
		}
	}

	public void clearFields()
	{
		bitmapsC3	= null;
		countC7	= 0;
		menuSprites3	= null;
		countC8	= 0;
		labelSprites2	= null;
		countC9	= 0;

		currentSlot	= 0;
		textBytes			= null;
		rankingCount	= 0;

		rankingNames	= null;
		cardCounts		= null;
		rankingDraws		= null;
		rankingLosses		= null;
		rankingGames		= null;

		bitmapsC4			= null;
		countC10			= 0;
		statusSprites			= null;
		countC11			= 0;

		cachedText	= null;
		rankingTitle	= null;
		summaryText	= null;
		noteText	= null;

		cellValues		= new int[160];
		payloadBytes		= null;
		cellFlags		= null;

		nameInput	= null;
		dateInput	= null;
		levelInput	= null;

		cardViews		= null;
		lastSaveText	= null;
	}

	// Clear.
	public void clearSlot(int index)
	{
		if (cardTitles != null)
		{
			cardTitles		= null;
			gradeWidths		= null;
			gradeHeights	= null;
			days			= null;
			hours			= null;
			minutes			= null;
			resultKinds		= null;
			playerNames	= null;
			playerKanas		= null;
			frameOffsets		= null;
			frameIds 		= null;
			counts			= null;
			frameTitles		= null;
			awayTeams		= null;
		}

		// The fetch result is ignored here; loadMatchList reads it.
		currentSlot	= index;
		dialog.fetchMatches(index, 0,0);
	}

	public void bindTeamRow(int rowIndex, int teamIndex)
	{
		// Store reference to avoid excessive array subscripting.
		SpriteSlot	nameLabel	= nameViews[rowIndex];
		SpriteSlot	dateLabel	= dateViews[rowIndex];
		SpriteSlot	resultLabel	= popupValues[rowIndex];
		SpriteSlot	extraLabel	= popupExtras[rowIndex];

		tempText	= String.format("%s",   groupNames[selectedIndex][teamIndex]);
		nameLabel.setName(tempText);
		tempText	= String.format("%s",   descriptions[selectedIndex][teamIndex]);
		dateLabel.setName(tempText);
		// Split the detail text; the first two parts fill the last two labels.
		int[]	L	= new int[1];
		// The detail text must split into at least two parts. Both labels are set before the parts
		// are released with the count returned in L.
		String[]	t	= renderer.splitText(groupDetails[selectedIndex][teamIndex], 47, L);
		tempText	= String.format("%s",   t[0]);
		resultLabel.setName(tempText);
		tempText	= String.format("%s",   t[1]);
		extraLabel.setName(tempText);
		renderer.releaseText(t, L[0]);
	}

	public void releaseGroups()
	{
		// Release all team information.
		if (cardViews != null)
		{
			// A fixed 40 entries are cleared, so cardViews must hold at least 40.
			for (int i = 0; i != 40; i++)
				cardViews[i]	= null;
			cardViews		= null;
		}
	}

	public void initRound(int index)
	{
		if (groupSizes != null)
		{
			groupSizes			= null;
			groupNames		= null;
			descriptions	= null;
			groupDetails	= null;
		}
		// groupSizes is made fresh so loadGroupTable can fill its three entries.
		groupSizes			= new int[3];
		currentSlot	= index;
		dialog.fetchGroups(index, 0);
	}

	public void bindStatRow(int rowIndex, int statIndex)
	{
		SpriteSlot	nameLabel	= nameViews[rowIndex];
		SpriteSlot	dateLabel	= dateViews[rowIndex];
		SpriteSlot	resultLabel	= popupValues[rowIndex];
		SpriteSlot	extraLabel	= popupExtras[rowIndex];

		nameLabel.setName(String.format("%s",   rankingNames[statIndex]));
		extraLabel.setName(
			String.format("%8d %8d %8d   %d.%02d",
					cardCounts[statIndex],
					rankingDraws[statIndex],
					rankingLosses[statIndex],
					(rankingGames[statIndex] > 0)
						? (((cardCounts[statIndex] * 100) / rankingGames[statIndex]) / 100)
						: 0,
					(rankingGames[statIndex] > 0)
						? (((cardCounts[statIndex] * 100) / rankingGames[statIndex]) % 100)
						: 0
				));
	}

	public void releaseViews()
	{
		// Release.
		for (int i = 0; i != rowCount2; i++)
		{
			if (nameViews != null)
				nameViews[i]			= null;
			if (dateViews != null)
				dateViews[i]			= null;
			if (popupValues != null)
				popupValues[i]			= null;
			if (homeViews != null)
				homeViews[i]			= null;
		}
		nameViews	= null;
		dateViews	= null;
		popupValues	= null;
		homeViews	= null;
		rowCount2	= 0;
		renderer.stateFlags |= 0x80;
	}

	public void applyRow(int index)
	{
		setSlot(index, 0);
	}

	public void copyDetail(int rowIndex, int index)
	{
		// An index at or past matchCount is ignored and leaves the row unchanged.
		if (index < dialog.matchCount)
		{
			DataRecord			sourceCard	= dialog.matches[index];
			DataRecord[]	views			= cardViews;
			// Store team information.
			DataRecord			card			=
				new DataRecord(
					sourceCard.name,
					sourceCard.baseCount,
					sourceCard.attack,
					sourceCard.defense,
					sourceCard.rank,
					sourceCard.group,
					sourceCard.cost
				);
			views[rowIndex]			= card;
			int			count = sourceCard.level;
			card.setLevel(count);
			// The parts are copied as new records with empty text, and sourceCard.parts must hold
			// at least level entries.
			card.parts	= new ItemRecord[count];
			for (int i = 0; i != count; i++)
			{
				ItemRecord	part	= sourceCard.parts[i];
				card.parts[i]			=
					new ItemRecord(
						part.getItemCode(),
						part.getLevel(),
						part.getScore(),
						part.getCount(),
						""
					);
			}
		}
	}

	public void clearData()
	{
		// Everything is released only when cardNames exists; cardIndices, slotExtras and
		// clearedFlags are kept.
		if (cardNames != null)
		{
			cardNames			= null;
			cardIds			= null;
			slotWins			= null;
			itemIds			= null;
			itemValues			= null;
			counters		= null;
			captions			= null;
			cardTitles		= null;
			gradeWidths		= null;
			gradeHeights	= null;
			days		= null;
			hours		= null;
			minutes	= null;
			resultKinds		= null;
			playerNames	= null;
			playerKanas		= null;
			frameOffsets		= null;
			frameIds 		= null;
			frameData = null;
			counts			= null;
			frameTitles		= null;
			awayTeams		= null;
			groupSizes		= null;
			groupNames		= null;
			descriptions	= null;
			groupDetails	= null;
		}
	}

	public void markSelected(int selected)
	{
		int spriteIndex	= selected + 0;
		menuButtons[spriteIndex].zoom	= 1.0;
	}

	public int loadSaveSlot()
	{
		int errorCode	= dialog.fetchSaveData(currentSlot, 0);
		if (errorCode == 1)
		{
			// Only the first save record of the slot is copied. The per-slot arrays must already
			// exist through resetSlot.
			if (dialog.saveCounts[currentSlot] != 0)
			{
				SaveRecord	data	= dialog.saves[currentSlot][0];
				cardNames[currentSlot]	= data.name;
				captions[currentSlot]	= data.caption;
				cardIds[currentSlot]		= data.cardId;
				slotWins[currentSlot]	= data.wins;
				itemIds[currentSlot]	= data.itemId;
				itemValues[currentSlot]		= data.itemValue;
				counters[currentSlot]= data.counter;
				cardIndices[currentSlot]	= data.cardIndex;

				slotExtras[currentSlot]		= data.extra;

				// A nonzero text check marks the slot cleared; otherwise the slot entry is handed
				// to resetEntry.
				if (renderer.checkText(data.saveText) != 0)
				{
					clearedFlags[currentSlot]	= 1;
				}
				else
					resetEntry(currentSlot);

				if (currentSlot == 2)
					lastSaveText	= data.saveText;
			}
		}
		return errorCode;
	}

	public int loadRanking()
	{
		int errorCode	= dialog.fetchRanking(0);
		if (errorCode == 1)
		{
			if (currentSlot == 2)
			{
				rankingCount	= 0;
				// Count the number.
				for (int i = 0; i < dialog.rankCount; i++)
				{
					if (dialog.ranks[i].slot == currentSlot)
						rankingCount++;
				}
				// Getting ready to create an array and get it.
				rankingNames		= new String[rankingCount];
				cardCounts			= new int[rankingCount];
				rankingDraws			= new int[rankingCount];
				rankingLosses			= new int[rankingCount];
				rankingGames			= new int[rankingCount];
				int		index	= 0;
				for (int i = 0; i < dialog.rankCount; i++)
				{
					if (dialog.ranks[i].slot == currentSlot)
					{
						rankingNames[index]		= dialog.ranks[i].name;
						cardCounts[index]		= dialog.ranks[i].wins;
						rankingDraws[index]		= dialog.ranks[i].draws;
						rankingLosses[index]	= dialog.ranks[i].losses;
						rankingGames[index]		= dialog.ranks[i].games;
						index++;
					}
				}
			}
			else
			{
				// Slots other than 2 keep only the first matching record in the five counters.
				for (int i = 0; i < dialog.rankCount; i++)
				{
					if (dialog.ranks[i].slot == currentSlot)
					{
						RankRecord	data	= dialog.ranks[i];
						countA		= data.games;
						countB		= data.wins;
						countC		= data.draws;
						countD		= data.losses;
						countE		= data.score;
						break;
					}
				}
			}
		}
		else if (errorCode == -2)
		{
			countA	= 0;
			countB	= 0;
			countC	= 0;
			countD	= 0;
			countE	= 0;

			rankingCount	= 0;

			errorCode	= 1;
		}
		return errorCode;
	}

	public int loadMatchList()
	{
		int	errorCode	= dialog.fetchMatches(currentSlot, 0,0);
		if (errorCode == 1)
		{
			loadCounter		= dialog.matchCount;
			// The column count is fixed at 40 whatever the records hold.
			columns	= 40;
			cardTitles			= new String[loadCounter];
			gradeWidths		= new int[loadCounter];
			gradeHeights	= new int[loadCounter];
			days		= new int[loadCounter];
			hours		= new int[loadCounter];
			minutes	= new int[loadCounter];
			resultKinds		= new int[loadCounter];
			playerNames	= new String[loadCounter][columns];
			playerKanas		= new String[loadCounter][columns];
			frameOffsets		= new int[loadCounter][columns];
			frameIds 		= new int[loadCounter][columns];
			// counts is left at zero here, so bindResultRow leaves the result hidden for these
			// columns.
			counts			= new int[loadCounter][columns];
			frameTitles		= new String[loadCounter][columns];
			awayTeams		= new String[loadCounter][columns];
			for (int i = 0; i != loadCounter; i++)
			{
				DataRecord	card		= dialog.matches[i];
				cardTitles[i]			= card.name;
				gradeWidths[i]		= card.baseCount;
				gradeHeights[i]		= card.attack;
				days[i]		= card.defense;
				hours[i]		= card.rank;
				minutes[i]	= card.group;
				if (currentSlot == 0 || currentSlot == 2)
				{
					resultKinds[i]		= card.cost + 1;		// Result.
				}
				else
				{
					resultKinds[i]		= card.cost;				// Result.
					if (resultKinds[i] < 0) resultKinds[i] = 0;
				}
				if (card.index != 0)
				{
					// Match records beyond the 40 columns are dropped; a record whose index is 0
					// leaves its row's columns null or zero.
					int		N	= (card.index > columns) ? columns : card.index;
					for (int k = 0; k != N; k++)
					{
						playerNames[i][k]	= card.labels[k];
						playerKanas[i][k]		= card.tags[k];
						frameOffsets[i][k]		= card.keys[k];
						frameIds[i][k]		= 0;
					}
				}
			}
		}
		return errorCode;
	}

	public int loadGroupTable()
	{
		int	errorCode	= dialog.fetchGroups(currentSlot, 0);
		if (errorCode == 1)
		{
			// Each raw group size is divided by 4 and capped at 100 to fit the 100-entry second
			// dimension: 450 becomes 112 and is then capped to 100.
			groupSizes[0]	= (dialog.firstGroupSize / 4) ;
			groupSizes[1]	= (dialog.secondGroupSize / 4);
			groupSizes[2]	= (dialog.thirdGroupSize / 4);
			if (groupSizes[0] >= 100) groupSizes[0] = 100;
			if (groupSizes[1] >= 100) groupSizes[1] = 100;
			if (groupSizes[2] >= 100) groupSizes[2] = 100;
			groupNames		= new String[3][100];
			descriptions	= new String[3][100];
			groupDetails		= new String[3][100];
			setChoices(0, dialog.firstGroupData);
			setChoices(1, dialog.secondGroupData);
			setChoices(2, dialog.thirdGroupData);
		}
		return errorCode;
	}

	public int loadText()
	{
		int	errorCode	= dialog.fetchText(0, 0);
		if (errorCode == 1)
		{
			// Carriage returns are removed before the byte copy, so the stored text has bare line
			// feeds.
			dialog.responseText	= dialog.responseText.replace("\r", "");
			// The text uses the platform default charset, which is UTF-8 on Android. textBytes
			// must already hold at least that many bytes; nothing here allocates it.
			byte[]	text	= dialog.responseText.getBytes();		// Convert to bytes.
			int	n	= text.length;
			for (int i = 0; i != n; i++)
				textBytes[i]	= text[i];
		}
		return errorCode;
	}

	public int runSync()
	{
		return	dialog.sendRequest(0, 0, 0,0, null, 0);
	}
}
