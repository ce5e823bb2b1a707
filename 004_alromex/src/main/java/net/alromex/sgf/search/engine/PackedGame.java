/*
 * Turns a game into a searchable record: a PackBoard replays the tree into packed move codes,
 * which packGameData prefixes with a per-variation index, alongside one PackedGameInfo per
 * game-info node and the collected comment and name texts. The static helpers pack a game only to
 * get the map from stream offsets to nodes, so a search hit can be traced back to its node.
 */
package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class PackedGame<R extends GameIdentity> implements FastBoardData {
	
	private byte sizeX;
	private byte sizeY;
	/**
	 * A 4-byte little-endian header length, then per variation two 16-bit values (start stack
	 * depth, byte length), then the move stream.
	 */
	private byte[] packedSeq;
	
	protected ArrayList<PackedSGFValue> sgfText;
	
	private ArrayList<PackedGameInfo> info;
	private R ref;
	
	/**
	 * Packs into a throwaway instance with a fresh board; keys are offsets into the move stream,
	 * not into packedSeq, which has the header in front.
	 */
	public static HashMap<Integer,Node> getGameNodemap(Game game) {
		HashMap<Integer,Node> nodeMap=new HashMap<Integer,Node>();
		new PackedGame<GameIdentity>().packGame(game,nodeMap,null);
		return nodeMap;
	}
	
	public static Node searchGame(Game game,int pos) {
		HashMap<Integer,Node> nodeMap=getGameNodemap(game);
		return nodeMap.get(pos);
	}
	
	public PackedGame() {
		
	}

	public PackedGame(R ref) {
		this.ref=ref;
	}
	
	public R getRef() {
		return ref;
	}
	
	public GameData getGameData() {
		// The no-argument constructor leaves ref null, so this needs an instance built with a
		// reference.
		return ref.getGameData();
	}
	
	public boolean packGame(Game game,HashMap<Integer,Node> nodeMap,PackBoard board) {
		if (board==null)
			board=new PackBoard();
		if (!board.setSize(game.getXSize(),game.getYSize()))
			return false;		
		return packGameData(game,nodeMap,board);
	}
	
	private PackedGameInfo packGameinfo(Game game,Node n) {
		PackedGameInfo in=new PackedGameInfo();
		Map<String,String> values=new HashMap<String,String>();
		ValueInfo val=(ValueInfo)n.getFamilyValue(FamilyInfo.getFamilyInfo());
		if (val!=null) {
			GameDate gd=val.getDate();
			if (gd!=null)
				in.setStartDate(gd.getDateFirst());
			in.setResult(val.getResult());
			Map<String, String> textValues = val.getTextValues();
			for(Map.Entry<String, String>ent:textValues.entrySet()) {
				String sgfid=ent.getKey();
				String sgfval=ValueInfo.combineSGFString(ent.getValue());
				// Date and result are read through getDate and getResult, so their text forms are
				// skipped.
				if (sgfid.equals("DT") || sgfid.equals("RE")) {
					// Ignore, processed separately
				} else
				if (sgfid.equals("PB")) {
					in.setBlack(sgfval);
				} else 
				if (sgfid.equals("PW")) {
					in.setWhite(sgfval);
				} else 
				if (sgfid.equals("BR")) {
					in.setBlackRank(in.encodeRank(sgfval));
				} else 
				if (sgfid.equals("WR")) {
					in.setWhiteRank(in.encodeRank(sgfval));
				} else 
				if (sgfid.equals("KM")) {
					in.setKomi(sgfval);
				} else 
				if (sgfid.equals("HA")) {
					in.setHandicap(sgfval);
				} else 
				if (sgfid.equals("TM")) {
					in.setTime(sgfval);
				} else  {
					// Other properties are kept only with non-empty values, and misc stays null
					// when none remain.
					if (sgfval.length()>0)
						values.put(sgfid,sgfval);
				}
			}
		}
		if (values.size()>0)
			in.setMisc(values);
		return in;
	}
	
	/**
	 * Little-endian: 0x01020304 is stored as 04 03 02 01.
	 */
	private void setInt(byte b[],int val,int pos) {
		b[pos]=(byte)(val&0xff);
		b[pos+1]=(byte)(val>>8&0xff);
		b[pos+2]=(byte)(val>>16&0xff);
		b[pos+3]=(byte)(val>>24&0xff);		
	}

	private void setShort(byte b[],int val,int pos) {
		b[pos]=(byte)(val&0xff);
		b[pos+1]=(byte)(val>>8&0xff);
	}

	/**
	 * Example: two variations of 10 and 4 bytes give a 26-byte array with header value 8, index
	 * entries at bytes 4 and 8, and moves from byte 12.
	 */
	private boolean packGameData(Game game,HashMap<Integer,Node> nodeMap,PackBoard board) {
		setSize(game.getXSize(),game.getYSize());
		info=new ArrayList<PackedGameInfo>();
		sgfText=new ArrayList<>();
		board.packVariation(game.getRoot(),nodeMap,sgfText);
		int varCount=board.startPos.size();
		byte packed[]=new byte[4+4*varCount+board.move.size()];
		setInt(packed,4*varCount,0);
		for (int ct=0;ct<varCount;ct++) {
			int range[]=board.startPos.get(ct);
			// Only the low 16 bits of depth and length are kept.
			setShort(packed,range[0],4+4*ct);
			setShort(packed,range[1],4+4*ct+2);
		}
		board.move.copyTo(packed, 4+4*varCount);
		packedSeq=packed;
		SortedSet<Node> infoNodes=game.getGameinfoNodes();
		Iterator<Node> iter=infoNodes.iterator();
		while (iter.hasNext()) {
			Node n=iter.next();
			info.add(packGameinfo(game,n));
		}
		return true;
	}

	public boolean isSGFComments() {
		return sgfText!=null && sgfText.size()>0;
	}
	
	@Override
	public int getXSize() {
		return sizeX;
	}

	@Override
	public int getYSize() {
		return sizeY;
	}

	/**
	 * Stored as bytes, so only sizes up to 127 read back unchanged.
	 */
	public void setSize(int sizeX,int sizeY) {
		this.sizeX=(byte)sizeX;
		this.sizeY=(byte)sizeY;
	}
	
	@Override
	public byte[] getPackedSequence() {
		return packedSeq;
	}

	public void setPackedSequence(byte[] s) {
		this.packedSeq=s;
	}
	
	public ArrayList<PackedGameInfo> getInfo() {
		return info;
	}

	/**
	 * Unlike isSGFComments, this requires packing to have run, since sgfText is null before then.
	 */
	public boolean hasComments() {
		return sgfText.size()>0;
	}
}
