/*
 * Holds one SGF point value as two byte coordinates or a pass flag. It is parsed from a two-letter
 * string and written back through the SGFUtil letter mapping. Input shorter than two characters,
 * letters mapping outside 0..51, or a point beyond the given game's board all become a pass.
 */
package net.alromex.sgf.parser.type;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.GameIOConfig;

/**
 * Class for handling SGF Board value type.
 */
public class BoardValue extends ElementaryValue {
	
	private byte x = 0, y = 0;
	private boolean pass = false;
	
	@Override
	public boolean isBoard(Game g) {
	  // A pass is never a board point, even though x and y may still hold values parsed before the
	  // pass was detected.
	  if (isPass()) {
	    return false;
	  }
	  return ((x >= 0) && (x < g.getXSize()) &&
	      (y >= 0) && (y < g.getYSize()));	  
	}
	
	
	public BoardValue(BoardPosition pos) {
	  if (pos.isPass()) {
	    pass = true;
	  } else {
	    x = (byte)pos.getX();
	    y = (byte)pos.getY();
	  }
	}
	
	/** constructor for value type */
	public BoardValue(String value,Game g) {
		if (value.length()>=2) {
			x = (byte)SGFUtil.getSGF2X(value.charAt(0));
			y = (byte)SGFUtil.getSGF2X(value.charAt(1));
			// Letters outside the 52-value range give a pass; with a null game, in-range points
			// are kept without a board-size check.
			if ((x<0)||(x>=52)||(y<0)||(y>=52)) {
				pass = true;
			} else {
				if ((g != null) && ((x>=g.getXSize()) || (y>=g.getYSize()))) {
			  	pass = true;
				}
			}
		} else {
			pass = true;
		}
	}

  @Override
  public int getLocationX() {
    return x;
  }

  @Override
  public int getLocationY() {
    return y;
  }
  
	/** 
	 * get SGF-encoded string representation 
	 */
	@Override
	public String getSGFString(GameIOConfig conf) {
		if (pass) {
		  // Without a config, or when the config does not ask for "tt", a pass is written as the
		  // empty string.
		  if (conf!=null && conf.encodePassTT()) {
		    return "tt";
		  } else {
		  	return "";
		  }
		} else {
	  	return String.valueOf(SGFUtil.getX2SGF(x))+
	  				 SGFUtil.getX2SGF(y);
		}
	}
	
	@Override
	public boolean isPass() {
		return pass;
	}
	
	@Override
	public boolean isType(int type) {
    // Pass and point values answer to different type bits, so a property type mask can accept one,
    // the other, or both.
    if (pass) {
      return (type & 0x20)!=0;
    } else {
    	return (type & 0x10)!=0;
    }
  }

	/** 
	 * get the string value of the property 
	 */
  @Override
  public String getString() {
    if (pass) {
      return "";
		} else {
			return String.valueOf(SGFUtil.getX2SGF(x))+
						 SGFUtil.getX2SGF(y);
		}
  }

}
