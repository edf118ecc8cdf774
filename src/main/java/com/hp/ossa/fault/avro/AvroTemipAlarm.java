/*
 * Represents an alarm as an Avro specific record with a name string, a long identifier and a list
 * of AttributeRecord entries. SCHEMA$ embeds the full AttributeRecord definition. Avro serializers
 * go through get and put by field index, and application code goes through the typed accessors or
 * the Builder, whose flags decide which fields build copies in. The attribute list is held by
 * reference in both record and builder; only the Builder copy constructors deep-copy it, nested
 * records included.
 */
package com.hp.ossa.fault.avro;

@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class AvroTemipAlarm extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * The nested record definition repeats AttributeRecord's field list under the same namespace and
   * name. It must be kept identical to AttributeRecord.SCHEMA$, because both describe the same
   * class.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"AvroTemipAlarm\",\"namespace\":\"com.hp.ossa.fault.avro\",\"fields\":[{\"name\":\"OCName\",\"type\":\"string\"},{\"name\":\"Identifier\",\"type\":\"long\"},{\"name\":\"AttributeList\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"AttributeRecord\",\"fields\":[{\"name\":\"AttributeId\",\"type\":\"long\"},{\"name\":\"AttributeName\",\"type\":\"string\"},{\"name\":\"AttributeType\",\"type\":\"int\"},{\"name\":\"IntValue\",\"type\":{\"type\":\"array\",\"items\":\"int\"}},{\"name\":\"LongValue\",\"type\":{\"type\":\"array\",\"items\":\"long\"}},{\"name\":\"StringValue\",\"type\":{\"type\":\"array\",\"items\":\"string\"}},{\"name\":\"BooleanValue\",\"type\":{\"type\":\"array\",\"items\":\"boolean\"}},{\"name\":\"DoubleValue\",\"type\":{\"type\":\"array\",\"items\":\"double\"}}]}}}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  @Deprecated public java.lang.CharSequence OCName;
  /**
   * Identifier is a primitive, so it is never null. A null passed to the boxed constructor
   * argument, put or setIdentifier throws NullPointerException.
   */
  @Deprecated public long Identifier;
  @Deprecated public java.util.List<com.hp.ossa.fault.avro.AttributeRecord> AttributeList;
  public AvroTemipAlarm() {}
  public AvroTemipAlarm(java.lang.CharSequence OCName, java.lang.Long Identifier, java.util.List<com.hp.ossa.fault.avro.AttributeRecord> AttributeList){
    this.OCName = OCName;
    this.Identifier = Identifier;
    this.AttributeList = AttributeList;
  }
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  /**
   * Indexes follow schema order: 0 is OCName, 1 is Identifier boxed as Long, and 2 is
   * AttributeList. Any other index, such as 3, throws AvroRuntimeException.
   */
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return OCName;
    case 1: return Identifier;
    case 2: return AttributeList;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  /**
   * The casts are unchecked: a wrong top-level type fails here with ClassCastException, but a list
   * holding other element types is accepted and fails only when an element is used as
   * AttributeRecord.
   */
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: OCName = (java.lang.CharSequence)value$; break;
    case 1: Identifier = (java.lang.Long)value$; break;
    case 2: AttributeList = (java.util.List<com.hp.ossa.fault.avro.AttributeRecord>)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  public java.lang.CharSequence getOCName() {
    return OCName;
  }
  public void setOCName(java.lang.CharSequence value) {
    this.OCName = value;
  }
  public java.lang.Long getIdentifier() {
    return Identifier;
  }
  public void setIdentifier(java.lang.Long value) {
    this.Identifier = value;
  }
  public java.util.List<com.hp.ossa.fault.avro.AttributeRecord> getAttributeList() {
    return AttributeList;
  }
  public void setAttributeList(java.util.List<com.hp.ossa.fault.avro.AttributeRecord> value) {
    this.AttributeList = value;
  }
  public static Builder newBuilder() {
    return new Builder();
  }
  public static Builder newBuilder(Builder other) {
    return new Builder(other);
  }
  public static Builder newBuilder(AvroTemipAlarm other) {
    return new Builder(other);
  }
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<AvroTemipAlarm>
    implements org.apache.avro.data.RecordBuilder<AvroTemipAlarm> {
    private java.lang.CharSequence OCName;
    private long Identifier;
    private java.util.List<com.hp.ossa.fault.avro.AttributeRecord> AttributeList;
    private Builder() {
      super(AvroTemipAlarm.SCHEMA$);
    }
    /**
     * Copies the other builder's flags via super, then deep-copies each value that isValidValue
     * accepts. For AttributeList this copies every nested AttributeRecord too.
     */
    private Builder(Builder other) {
      super(other);
      if (isValidValue(fields()[0], other.OCName)) {
        this.OCName = data().deepCopy(fields()[0].schema(), other.OCName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.Identifier)) {
        this.Identifier = data().deepCopy(fields()[1].schema(), other.Identifier);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.AttributeList)) {
        this.AttributeList = data().deepCopy(fields()[2].schema(), other.AttributeList);
        fieldSetFlags()[2] = true;
      }
    }
    /**
     * Starts with fresh flags and marks set only the values that isValidValue accepts. Identifier,
     * boxed from a primitive, is always accepted.
     */
    private Builder(AvroTemipAlarm other) {
            super(AvroTemipAlarm.SCHEMA$);
      if (isValidValue(fields()[0], other.OCName)) {
        this.OCName = data().deepCopy(fields()[0].schema(), other.OCName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.Identifier)) {
        this.Identifier = data().deepCopy(fields()[1].schema(), other.Identifier);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.AttributeList)) {
        this.AttributeList = data().deepCopy(fields()[2].schema(), other.AttributeList);
        fieldSetFlags()[2] = true;
      }
    }
    public java.lang.CharSequence getOCName() {
      return OCName;
    }
    public Builder setOCName(java.lang.CharSequence value) {
      validate(fields()[0], value);
      this.OCName = value;
      fieldSetFlags()[0] = true;
      return this;
    }
    public boolean hasOCName() {
      return fieldSetFlags()[0];
    }
    public Builder clearOCName() {
      OCName = null;
      fieldSetFlags()[0] = false;
      return this;
    }
    public java.lang.Long getIdentifier() {
      return Identifier;
    }
    public Builder setIdentifier(long value) {
      validate(fields()[1], value);
      this.Identifier = value;
      fieldSetFlags()[1] = true;
      return this;
    }
    public boolean hasIdentifier() {
      return fieldSetFlags()[1];
    }
    /**
     * Drops only the flag; the old number stays and getIdentifier still returns it, but build
     * ignores it.
     */
    public Builder clearIdentifier() {
      fieldSetFlags()[1] = false;
      return this;
    }
    public java.util.List<com.hp.ossa.fault.avro.AttributeRecord> getAttributeList() {
      return AttributeList;
    }
    /**
     * validate throws on null because the array field is not nullable. A non-null list is stored
     * by reference without checking its elements.
     */
    public Builder setAttributeList(java.util.List<com.hp.ossa.fault.avro.AttributeRecord> value) {
      validate(fields()[2], value);
      this.AttributeList = value;
      fieldSetFlags()[2] = true;
      return this;
    }
    public boolean hasAttributeList() {
      return fieldSetFlags()[2];
    }
    public Builder clearAttributeList() {
      AttributeList = null;
      fieldSetFlags()[2] = false;
      return this;
    }
    /**
     * An unset field falls back to defaultValue, which fails because the schema declares no
     * defaults, and the exception is rethrown wrapped in AvroRuntimeException. Set values,
     * including the list, are handed over by reference.
     */
    @Override
    public AvroTemipAlarm build() {
      try {
        AvroTemipAlarm record = new AvroTemipAlarm();
        record.OCName = fieldSetFlags()[0] ? this.OCName : (java.lang.CharSequence) defaultValue(fields()[0]);
        record.Identifier = fieldSetFlags()[1] ? this.Identifier : (java.lang.Long) defaultValue(fields()[1]);
        record.AttributeList = fieldSetFlags()[2] ? this.AttributeList : (java.util.List<com.hp.ossa.fault.avro.AttributeRecord>) defaultValue(fields()[2]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
