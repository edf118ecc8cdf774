/*
 * Holds one named, typed attribute as an Avro specific record: a long id, a name, an int type code
 * and five typed value lists, one per primitive kind, all described by the parsed schema SCHEMA$.
 * Avro readers and writers reach the fields by position through get and put, whose indexes follow
 * the schema field order. Application code uses the typed accessors or the nested Builder instead.
 * The Builder records which fields were set in the fieldSetFlags() array from
 * SpecificRecordBuilderBase, and build copies the set values into a new record. Record and builder
 * pass lists around by reference; only the Builder copy constructors deep-copy them.
 */
package com.hp.ossa.fault.avro;

@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class AttributeRecord extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Parsed once when the class loads. The field order here fixes the indexes used by get, put,
   * fields() and fieldSetFlags(), so reordering fields means changing every switch and index
   * below. No field declares a default value.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"AttributeRecord\",\"namespace\":\"com.hp.ossa.fault.avro\",\"fields\":[{\"name\":\"AttributeId\",\"type\":\"long\"},{\"name\":\"AttributeName\",\"type\":\"string\"},{\"name\":\"AttributeType\",\"type\":\"int\"},{\"name\":\"IntValue\",\"type\":{\"type\":\"array\",\"items\":\"int\"}},{\"name\":\"LongValue\",\"type\":{\"type\":\"array\",\"items\":\"long\"}},{\"name\":\"StringValue\",\"type\":{\"type\":\"array\",\"items\":\"string\"}},{\"name\":\"BooleanValue\",\"type\":{\"type\":\"array\",\"items\":\"boolean\"}},{\"name\":\"DoubleValue\",\"type\":{\"type\":\"array\",\"items\":\"double\"}}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * AttributeId and AttributeType are primitives, so they can never hold null. Passing null
   * through the boxed constructor arguments, put or the record setters throws NullPointerException
   * on unboxing.
   */
  @Deprecated public long AttributeId;
  /**
   * Declared as CharSequence because the schema string type carries no Java string hint. A decoded
   * record may therefore hold org.apache.avro.util.Utf8 rather than String, so compare names with
   * toString().
   */
  @Deprecated public java.lang.CharSequence AttributeName;
  @Deprecated public int AttributeType;
  /**
   * Each value list is held by reference, and the getters and setters below neither copy nor check
   * it, so changes made through a returned list show in the record.
   */
  @Deprecated public java.util.List<java.lang.Integer> IntValue;
  @Deprecated public java.util.List<java.lang.Long> LongValue;
  @Deprecated public java.util.List<java.lang.CharSequence> StringValue;
  @Deprecated public java.util.List<java.lang.Boolean> BooleanValue;
  @Deprecated public java.util.List<java.lang.Double> DoubleValue;
  /**
   * Leaves the two numeric fields at 0 and every reference field null until they are set.
   */
  public AttributeRecord() {}
  /**
   * Stores the arguments as given with no schema validation, unlike the Builder setters, which
   * call validate.
   */
  public AttributeRecord(java.lang.Long AttributeId, java.lang.CharSequence AttributeName, java.lang.Integer AttributeType, java.util.List<java.lang.Integer> IntValue, java.util.List<java.lang.Long> LongValue, java.util.List<java.lang.CharSequence> StringValue, java.util.List<java.lang.Boolean> BooleanValue, java.util.List<java.lang.Double> DoubleValue){
    this.AttributeId = AttributeId;
    this.AttributeName = AttributeName;
    this.AttributeType = AttributeType;
    this.IntValue = IntValue;
    this.LongValue = LongValue;
    this.StringValue = StringValue;
    this.BooleanValue = BooleanValue;
    this.DoubleValue = DoubleValue;
  }
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  /**
   * Positional read used by Avro's generic machinery, with index 0 for AttributeId through 7 for
   * DoubleValue and the two primitives returned boxed. For example, get(3) returns IntValue, and
   * any index outside 0..7, such as 8, throws AvroRuntimeException.
   */
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return AttributeId;
    case 1: return AttributeName;
    case 2: return AttributeType;
    case 3: return IntValue;
    case 4: return LongValue;
    case 5: return StringValue;
    case 6: return BooleanValue;
    case 7: return DoubleValue;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  /**
   * Positional write with the same index mapping as get. The casts are unchecked, so a value of
   * the wrong type fails here with ClassCastException, while a list with the wrong element type is
   * accepted and fails only when an element is read.
   */
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: AttributeId = (java.lang.Long)value$; break;
    case 1: AttributeName = (java.lang.CharSequence)value$; break;
    case 2: AttributeType = (java.lang.Integer)value$; break;
    case 3: IntValue = (java.util.List<java.lang.Integer>)value$; break;
    case 4: LongValue = (java.util.List<java.lang.Long>)value$; break;
    case 5: StringValue = (java.util.List<java.lang.CharSequence>)value$; break;
    case 6: BooleanValue = (java.util.List<java.lang.Boolean>)value$; break;
    case 7: DoubleValue = (java.util.List<java.lang.Double>)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  /**
   * Returns the primitive boxed, so the result is never null.
   */
  public java.lang.Long getAttributeId() {
    return AttributeId;
  }
  public void setAttributeId(java.lang.Long value) {
    this.AttributeId = value;
  }
  public java.lang.CharSequence getAttributeName() {
    return AttributeName;
  }
  public void setAttributeName(java.lang.CharSequence value) {
    this.AttributeName = value;
  }
  public java.lang.Integer getAttributeType() {
    return AttributeType;
  }
  public void setAttributeType(java.lang.Integer value) {
    this.AttributeType = value;
  }
  public java.util.List<java.lang.Integer> getIntValue() {
    return IntValue;
  }
  public void setIntValue(java.util.List<java.lang.Integer> value) {
    this.IntValue = value;
  }
  public java.util.List<java.lang.Long> getLongValue() {
    return LongValue;
  }
  public void setLongValue(java.util.List<java.lang.Long> value) {
    this.LongValue = value;
  }
  public java.util.List<java.lang.CharSequence> getStringValue() {
    return StringValue;
  }
  public void setStringValue(java.util.List<java.lang.CharSequence> value) {
    this.StringValue = value;
  }
  public java.util.List<java.lang.Boolean> getBooleanValue() {
    return BooleanValue;
  }
  public void setBooleanValue(java.util.List<java.lang.Boolean> value) {
    this.BooleanValue = value;
  }
  public java.util.List<java.lang.Double> getDoubleValue() {
    return DoubleValue;
  }
  public void setDoubleValue(java.util.List<java.lang.Double> value) {
    this.DoubleValue = value;
  }
  /**
   * Three entry points: an empty builder, a copy of another builder including its set flags, or a
   * builder preloaded from an existing record.
   */
  public static Builder newBuilder() {
    return new Builder();
  }
  public static Builder newBuilder(Builder other) {
    return new Builder(other);
  }
  public static Builder newBuilder(AttributeRecord other) {
    return new Builder(other);
  }
  /**
   * Collects field values apart from any record, with fieldSetFlags() marking which ones were set.
   * build uses a builder value only when its flag is set.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<AttributeRecord>
    implements org.apache.avro.data.RecordBuilder<AttributeRecord> {
    /**
     * Private counterparts of the record fields. The primitive ones start at 0, and build ignores
     * that value unless the matching flag has been set.
     */
    private long AttributeId;
    private java.lang.CharSequence AttributeName;
    private int AttributeType;
    private java.util.List<java.lang.Integer> IntValue;
    private java.util.List<java.lang.Long> LongValue;
    private java.util.List<java.lang.CharSequence> StringValue;
    private java.util.List<java.lang.Boolean> BooleanValue;
    private java.util.List<java.lang.Double> DoubleValue;
    private Builder() {
      super(AttributeRecord.SCHEMA$);
    }
    /**
     * super(other) carries over the other builder's flags. Each value that isValidValue accepts is
     * then deep-copied, so the two builders share no lists, and its flag is marked set.
     */
    private Builder(Builder other) {
      super(other);
      if (isValidValue(fields()[0], other.AttributeId)) {
        this.AttributeId = data().deepCopy(fields()[0].schema(), other.AttributeId);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.AttributeName)) {
        this.AttributeName = data().deepCopy(fields()[1].schema(), other.AttributeName);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.AttributeType)) {
        this.AttributeType = data().deepCopy(fields()[2].schema(), other.AttributeType);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.IntValue)) {
        this.IntValue = data().deepCopy(fields()[3].schema(), other.IntValue);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.LongValue)) {
        this.LongValue = data().deepCopy(fields()[4].schema(), other.LongValue);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.StringValue)) {
        this.StringValue = data().deepCopy(fields()[5].schema(), other.StringValue);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.BooleanValue)) {
        this.BooleanValue = data().deepCopy(fields()[6].schema(), other.BooleanValue);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.DoubleValue)) {
        this.DoubleValue = data().deepCopy(fields()[7].schema(), other.DoubleValue);
        fieldSetFlags()[7] = true;
      }
    }
    /**
     * Starts from fresh flags rather than any taken from the record, then deep-copies and marks
     * set each value that isValidValue accepts. The two primitives are non-null once boxed, so
     * those fields always end up set.
     */
    private Builder(AttributeRecord other) {
            super(AttributeRecord.SCHEMA$);
      if (isValidValue(fields()[0], other.AttributeId)) {
        this.AttributeId = data().deepCopy(fields()[0].schema(), other.AttributeId);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.AttributeName)) {
        this.AttributeName = data().deepCopy(fields()[1].schema(), other.AttributeName);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.AttributeType)) {
        this.AttributeType = data().deepCopy(fields()[2].schema(), other.AttributeType);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.IntValue)) {
        this.IntValue = data().deepCopy(fields()[3].schema(), other.IntValue);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.LongValue)) {
        this.LongValue = data().deepCopy(fields()[4].schema(), other.LongValue);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.StringValue)) {
        this.StringValue = data().deepCopy(fields()[5].schema(), other.StringValue);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.BooleanValue)) {
        this.BooleanValue = data().deepCopy(fields()[6].schema(), other.BooleanValue);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.DoubleValue)) {
        this.DoubleValue = data().deepCopy(fields()[7].schema(), other.DoubleValue);
        fieldSetFlags()[7] = true;
      }
    }
    public java.lang.Long getAttributeId() {
      return AttributeId;
    }
    public Builder setAttributeId(long value) {
      validate(fields()[0], value);
      this.AttributeId = value;
      fieldSetFlags()[0] = true;
      return this;
    }
    public boolean hasAttributeId() {
      return fieldSetFlags()[0];
    }
    /**
     * Only resets the flag: the primitive keeps its last value and getAttributeId still returns
     * it, but build no longer uses it.
     */
    public Builder clearAttributeId() {
      fieldSetFlags()[0] = false;
      return this;
    }
    public java.lang.CharSequence getAttributeName() {
      return AttributeName;
    }
    /**
     * validate rejects a value the field schema does not allow, such as null for this non-nullable
     * string, before anything is stored. A rejected value therefore leaves the field and its flag
     * as they were.
     */
    public Builder setAttributeName(java.lang.CharSequence value) {
      validate(fields()[1], value);
      this.AttributeName = value;
      fieldSetFlags()[1] = true;
      return this;
    }
    public boolean hasAttributeName() {
      return fieldSetFlags()[1];
    }
    /**
     * Reference fields are nulled as well as unflagged, so getAttributeName returns null after
     * clearing.
     */
    public Builder clearAttributeName() {
      AttributeName = null;
      fieldSetFlags()[1] = false;
      return this;
    }
    public java.lang.Integer getAttributeType() {
      return AttributeType;
    }
    public Builder setAttributeType(int value) {
      validate(fields()[2], value);
      this.AttributeType = value;
      fieldSetFlags()[2] = true;
      return this;
    }
    public boolean hasAttributeType() {
      return fieldSetFlags()[2];
    }
    /**
     * Like clearAttributeId, leaves the stored int in place and only drops the flag.
     */
    public Builder clearAttributeType() {
      fieldSetFlags()[2] = false;
      return this;
    }
    public java.util.List<java.lang.Integer> getIntValue() {
      return IntValue;
    }
    /**
     * The list is stored by reference, so the built record will share it with this builder.
     */
    public Builder setIntValue(java.util.List<java.lang.Integer> value) {
      validate(fields()[3], value);
      this.IntValue = value;
      fieldSetFlags()[3] = true;
      return this;
    }
    public boolean hasIntValue() {
      return fieldSetFlags()[3];
    }
    public Builder clearIntValue() {
      IntValue = null;
      fieldSetFlags()[3] = false;
      return this;
    }
    public java.util.List<java.lang.Long> getLongValue() {
      return LongValue;
    }
    public Builder setLongValue(java.util.List<java.lang.Long> value) {
      validate(fields()[4], value);
      this.LongValue = value;
      fieldSetFlags()[4] = true;
      return this;
    }
    public boolean hasLongValue() {
      return fieldSetFlags()[4];
    }
    public Builder clearLongValue() {
      LongValue = null;
      fieldSetFlags()[4] = false;
      return this;
    }
    public java.util.List<java.lang.CharSequence> getStringValue() {
      return StringValue;
    }
    public Builder setStringValue(java.util.List<java.lang.CharSequence> value) {
      validate(fields()[5], value);
      this.StringValue = value;
      fieldSetFlags()[5] = true;
      return this;
    }
    public boolean hasStringValue() {
      return fieldSetFlags()[5];
    }
    public Builder clearStringValue() {
      StringValue = null;
      fieldSetFlags()[5] = false;
      return this;
    }
    public java.util.List<java.lang.Boolean> getBooleanValue() {
      return BooleanValue;
    }
    public Builder setBooleanValue(java.util.List<java.lang.Boolean> value) {
      validate(fields()[6], value);
      this.BooleanValue = value;
      fieldSetFlags()[6] = true;
      return this;
    }
    public boolean hasBooleanValue() {
      return fieldSetFlags()[6];
    }
    public Builder clearBooleanValue() {
      BooleanValue = null;
      fieldSetFlags()[6] = false;
      return this;
    }
    public java.util.List<java.lang.Double> getDoubleValue() {
      return DoubleValue;
    }
    public Builder setDoubleValue(java.util.List<java.lang.Double> value) {
      validate(fields()[7], value);
      this.DoubleValue = value;
      fieldSetFlags()[7] = true;
      return this;
    }
    public boolean hasDoubleValue() {
      return fieldSetFlags()[7];
    }
    public Builder clearDoubleValue() {
      DoubleValue = null;
      fieldSetFlags()[7] = false;
      return this;
    }
    /**
     * An unset field falls back to defaultValue, and the schema gives no defaults, so building
     * with any field unset fails. Any exception raised here is rethrown wrapped in
     * AvroRuntimeException.
     */
    @Override
    public AttributeRecord build() {
      try {
        AttributeRecord record = new AttributeRecord();
        record.AttributeId = fieldSetFlags()[0] ? this.AttributeId : (java.lang.Long) defaultValue(fields()[0]);
        record.AttributeName = fieldSetFlags()[1] ? this.AttributeName : (java.lang.CharSequence) defaultValue(fields()[1]);
        record.AttributeType = fieldSetFlags()[2] ? this.AttributeType : (java.lang.Integer) defaultValue(fields()[2]);
        record.IntValue = fieldSetFlags()[3] ? this.IntValue : (java.util.List<java.lang.Integer>) defaultValue(fields()[3]);
        record.LongValue = fieldSetFlags()[4] ? this.LongValue : (java.util.List<java.lang.Long>) defaultValue(fields()[4]);
        record.StringValue = fieldSetFlags()[5] ? this.StringValue : (java.util.List<java.lang.CharSequence>) defaultValue(fields()[5]);
        record.BooleanValue = fieldSetFlags()[6] ? this.BooleanValue : (java.util.List<java.lang.Boolean>) defaultValue(fields()[6]);
        record.DoubleValue = fieldSetFlags()[7] ? this.DoubleValue : (java.util.List<java.lang.Double>) defaultValue(fields()[7]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
