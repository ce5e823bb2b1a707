package net.alromex.sgf;

import net.alromex.sgf.parser.PropertyConstants;

/**
 *  Describe a property from the perspective of the family. This interface is what is known in design-pattern as a
 *  "type object".
 * <p>
 *  It separates the instance data (the property) from the type definition (that stays constant during the program
 *  run. GenericProperty instances describe the definition part, and are usually stateless.
 */
public interface GenericProperty extends PropertyConstants {

  /**
   *  Return the SGF property identification associated with the property, i.e., "V" for value, or "B" for black stone.
   * @return String the SGF identifier used for this property.
   */
  String getSGFId();

  /**
   *  Always at 0 for value families.
   *
   * @return the minimum number of values this generic property requires.
   */
  int getMinValueCount();

  /**
   * @return the maximum number of values this generic property allows.
   */
  int getMaxValueCount();

  /**
   *  True for property types that allow repetitions.
   * @return true, if the property can be repeated though a given node.
   */
  boolean isRepetitionAllowed();

  /**
   * If no default value is present, then the method will return null.
   *
   * @return a String representation of the default value of the property, e.g. 'R' for RU's 'result' property.
   */
  String getDefaultValue();


  /**
   *  Return true, if the nth value of the property can include space characters.
   * @param valueIndex the index of the value to be checked.
   * @return true, if the value can contain space (0x20) (i.e., SGF text compression is applied).
   */
  boolean allowSpace(int valueIndex);

  /**
   *  Return true, if the nth value of the property can include new lines (cr/lf). If a value does not allow spaces,
   *  then the result of this method must be {@code false}.
   * @param valueIndex the index of the value to be checked.
   * @return true, if the value can contain a newline character.
   */
  boolean allowNewLine(int valueIndex);

  /**
   *  Return true, if all values of the property are application of the text compression algorithm.
   * @return true, if text compression algorithms is applied to all properties of the value.
   */
  boolean isTextPrecessing();

  /**
   *  Return the type of the valueIndex-th value of the property.
   * @param valueIndex the index of the value to be checked, the index must be in the range of the property's value count.
   * @param depth the depth of value C, D, i.e., is value is not null, which types are allowed to be hold.
   * @return the type of the value that is located at the pIndex-th position. This can be any combination of the constants
   *   defined in PropertyConstants.
   */
  int getAllowedTypes(int valueIndex, int depth);

  /**
   *  Describe the common features of all properties of the family, e.g. families, valueCount etc.
   * @return the object that contains meta-data about the property that this object describes.
   */
  FamilyDef getPropertyFamily();
}
