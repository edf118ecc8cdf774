/*
 * Turns Avro-encoded alarm records into Alarm objects. fromBytes decodes the bytes with the
 * AvroTemipAlarm schema, builds an identifier from the operation context and the alarm object, and
 * then walks the attribute list. Attributes with a known name go to dedicated Alarm setters
 * through small mapping helpers for operator state, problem state, alarm type and severity. Any
 * other attribute becomes a custom field, named in camel case by buildCustomAttrName, with its
 * value chosen by the attribute type. Timestamps are shifted by a fixed offset and turned into XML
 * calendars through a shared DatatypeFactory that is created on first use.
 */
package com.hp.umb.adapter.utilities;

import com.hp.ossa.fault.avro.AttributeRecord;
import com.hp.ossa.fault.avro.AvroTemipAlarm;
import com.hp.uca.expert.alarm.Alarm;
import com.hp.uca.expert.x733alarm.AlarmType;
import com.hp.uca.expert.x733alarm.NetworkState;
import com.hp.uca.expert.x733alarm.OperatorState;
import com.hp.uca.expert.x733alarm.PerceivedSeverity;
import com.hp.uca.expert.x733alarm.ProblemState;
import com.hp.umb.adapter.internal.utilities.JavaClassSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import kafka.utils.VerifiableProperties;

import org.apache.avro.io.DatumReader;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.specific.SpecificDatumReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FASTeMIPAlarmDeserializer extends JavaClassSerializer{
	
	private static final Logger log = LoggerFactory.getLogger(FASTeMIPAlarmDeserializer.class);
	/**
	 * Created on first use by getDatatypeFactoryInstance and then shared by every instance; stays
	 * null if creation fails.
	 */
	private static DatatypeFactory DATATYPE_FACTORY;

    SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssXXX");
    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss,SSSXXX");
	/**
	 * Added to each millisecond timestamp before it becomes a calendar, so an attribute with no
	 * long value gets exactly this offset as its time.
	 */
	private static long TEMIP_TIME_OFFSET = -2177452800000L;
	
	 public FASTeMIPAlarmDeserializer() {
		    super();
	  }

	 public FASTeMIPAlarmDeserializer(VerifiableProperties verifiableProperties) {
		    super(verifiableProperties);
	  }
	
    /**
     * On DatatypeConfigurationException it logs the error and returns the field as it stands,
     * which is null unless an earlier call succeeded.
     */
    private static DatatypeFactory getDatatypeFactoryInstance() {
        if(DATATYPE_FACTORY == null) {
            try {
                DATATYPE_FACTORY = DatatypeFactory.newInstance();
            } catch (DatatypeConfigurationException e) {
            	log.error("Error due datatype Factory", e);
            }
        }
        return DATATYPE_FACTORY;
    }

	/**
	 * Returns null after logging when decoding throws IOException. Otherwise it returns a new
	 * Alarm in which only the attributes present were set; every other field keeps whatever the
	 * Alarm constructor gave it.
	 */
	@Override
	public Object fromBytes(byte[] bytes) {
	      Decoder decoder = DecoderFactory.get().binaryDecoder(bytes, null);
	      // The generated class schema serves as both writer and reader schema, so the bytes must
	      // have been written with that same schema.
	      DatumReader<AvroTemipAlarm> reader = new SpecificDatumReader<AvroTemipAlarm>(
	          AvroTemipAlarm.getClassSchema());
	      AvroTemipAlarm avroAlarm = null; 
	      try{
	    	  avroAlarm = reader.read(null, decoder);
	      }catch(IOException e){
	    	  log.error("error during read and decode alarm message...", e);
	    	  return null;
	      }
	      
	      if(log.isDebugEnabled()){
	    	 log.debug("Incoming Alarm:" + avroAlarm.toString());
	      }
	      
	      Alarm alarm = new Alarm();
	      // For example, OC name "oc1" and identifier "obj7" give "operation_context oc1
	      // alarm_object obj7".
	      alarm.setIdentifier("operation_context " + avroAlarm.getOCName() + " alarm_object "+ avroAlarm.getIdentifier().toString());
	      
	      // Attributes are applied in list order, so a repeated name overwrites the value set by
	      // its earlier occurrence.
	      for(AttributeRecord attribute : avroAlarm.getAttributeList()){
	    	  switch(attribute.getAttributeName().toString()){
	    	  case "State": 
	    		          // Every case reads only the first element of its value list, and an
	    		          // empty list leaves that Alarm field unset.
	    		          if(!attribute.getStringValue().isEmpty()){
	    		        	  alarm.setOperatorState(mapAlarmState(attribute.getStringValue().get(0).toString()));
	    		          }
	    		          break;
	    	  case "Problem Status": if(!attribute.getStringValue().isEmpty()){
			                                			 alarm.setProblemState(mapProblemState(attribute.getStringValue().get(0).toString()));
			                                		 }
			                                		break;
	    	  // Only a true first boolean sets CLEARED; false or an empty list leaves the network
	    	  // state untouched.
	    	  case "Clearance Report Flag": if(!attribute.getBooleanValue().isEmpty() && 
			                                			    attribute.getBooleanValue().get(0)){
	    		                                 			alarm.setNetworkState(NetworkState.CLEARED);
	    		                                 		  }
	                           					        break;
	    	  case "Managed Object": if(!attribute.getStringValue().isEmpty()){
	    		                                      alarm.setOriginatingManagedEntity(attribute.getStringValue().get(0).toString());
	    		                                   }
	                                                break;
	    	  case "Alarm Type":if(!attribute.getLongValue().isEmpty()){
	    		                                	   alarm.setAlarmType(mapAlarmType(attribute));
	    		                                }
	    	                                        break;
	    	  // This case has no emptiness check, so an empty long list still sets a raised time
	    	  // equal to the bare offset.
	    	  case "Event Time":alarm.setAlarmRaisedTime(createXmlGregorianCalendarFromTimestamp(attribute));
   		                                         break;
	    	  case "Probable Cause": if(!attribute.getStringValue().isEmpty()){
	    		                                                alarm.setProbableCause(attribute.getStringValue().get(0).toString());
	                                              }
       		                                                    break;
	    	  case "Perceived Severity": if(!attribute.getLongValue().isEmpty()){
	    		                                              alarm.setPerceivedSeverity(mapSeverity(attribute.getLongValue().get(0)));
	    		                                            }
	                                               break;
	    	  case "Additional Text": if(!attribute.getStringValue().isEmpty()){
	    		                                        alarm.setAdditionalText(attribute.getStringValue().get(0).toString());
	    		                                      }
    		                                 break;
	    	  case "Original Severity": if(!attribute.getLongValue().isEmpty()){
	                                                       // Stored as the text of the mapped severity under
	                                                       // the fixed custom key originalSeverity, not in a
	                                                       // dedicated field.
	                                                       alarm.setCustomFieldValue("originalSeverity",mapSeverity(attribute.getLongValue().get(0)).toString());
	                                                     }
		                                          break;
	    	  // Every name not matched above ends up here, including names that only differ in
	    	  // case from a listed one.
	    	  default: mapToCustomField(alarm,attribute);
	    	           break;
	    	  }
	      }
	      return alarm;
	}

	
	/**
	 * Codes outside the table, for example 6 or 12, give UNKNOWN_ALARM_TYPE. The caller checks
	 * that the list is non-empty, so get(0) has an element.
	 */
	private static AlarmType mapAlarmType(AttributeRecord attribute) {
		AlarmType alarmType = null;
		if(attribute.getLongValue() != null){
			int type= attribute.getLongValue().get(0).intValue();
			switch(type){
			
			case 2: alarmType = AlarmType.COMMUNICATIONS_ALARM;break;
			case 3: alarmType = AlarmType.ENVIRONMENTAL_ALARM;break;
			case 4: alarmType =  AlarmType.EQUIPMENT_ALARM;break;
			case 5: alarmType = AlarmType.INTEGRITY_VIOLATION;break;
			case 8: alarmType = AlarmType.OPERATIONAL_VIOLATION;break;
			case 9: alarmType = AlarmType.PHYSICAL_VIOLATION;break;
			case 10: alarmType = AlarmType.PROCESSING_ERROR_ALARM;break;
			case 11: alarmType = AlarmType.QUALITY_OF_SERVICE_ALARM;break;
			case 13: alarmType = AlarmType.SECURITY_VIOLATION;break;
			case 15: alarmType = AlarmType.TIME_DOMAIN_VIOLATION;break;

            default:alarmType = AlarmType.UNKNOWN_ALARM_TYPE;break;
			}
		}
		return alarmType;
	}
	
	/**
	   * maps the attribute to a custom field of the alarm, chosen by its attribute type
	   * @param alarm the alarm receiving the custom field
	   * @param attribute the attribute to map
	   */
	  private static void mapToCustomField(Alarm alarm, AttributeRecord attribute){
	    //build custom attribute
	    String customAttrName = buildCustomAttrName(attribute);
            if(log.isDebugEnabled()){
	       log.debug("mapping " + customAttrName + " to Custom fields");
            }

	
	    // Type codes 3, 10 and 55 fall through to one shared branch that stores the first string
	    // value. Code 1 stores the boolean as text and 35 stores the long as text. Any other code
	    // adds no custom field.
	    switch(attribute.getAttributeType()){
	      case 1:
	        //BOOLEAN
	    if(!attribute.getBooleanValue().isEmpty()){
	      alarm.setCustomFieldValue(customAttrName,
			      attribute.getBooleanValue().get(0).toString());
	    }
        break;
    
      case 3:
    	  // enum
          
      case 10:
      //STRINGBUFFER
      case 55: 
    	  //Dn Data
    if(!attribute.getStringValue().isEmpty()){
      alarm.setCustomFieldValue(customAttrName,
			       attribute.getStringValue().get(0).toString());
    }
    break;
      case 35:
        //LONG
     if(!attribute.getLongValue().isEmpty()){
       alarm.setCustomFieldValue(customAttrName,
			       attribute.getLongValue().get(0).toString());
     }
     break;
      // There is no emptiness check here, so a missing long value stores the text of the
      // offset-only time.
      case 47:
    	  //XMLGREGORIANCALENDAR
     alarm.setCustomFieldValue(customAttrName,
			       createXmlGregorianCalendarFromTimestamp(attribute).toString());
     break;

      default:
        break;
    }
  }
	  
	  
	  /**
	  * builds a camel case custom attribute name from the attribute name
	  * @param attribute the attribute whose name is used
	  * @return the custom attribute name
	  */
	 private static String buildCustomAttrName(AttributeRecord attribute){
	   // For example, "Managed Object Class" splits into three parts and becomes
	   // "managedObjectClass". Only the first part is fully lowercased, so "Alarm ID" gives
	   // "alarmID".
	   String[] nameParts = attribute.getAttributeName().toString().split(" ");
	   String buildName = nameParts[0].toLowerCase();
	   for(int i = 1 ; i < nameParts.length; i++){
	    buildName = buildName + nameParts[i].substring(0, 1).toUpperCase();
	    // A one-letter part contributes just its uppercased letter.
	    if(nameParts[i].length() > 1){ 
	               buildName = buildName + nameParts[i].substring(1);
	    }
	   
	   }
	   return buildName;
	 }
	  

    private static XMLGregorianCalendar createXmlGregorianCalendarFromTimestamp(AttributeRecord attribute) {

    	// The calendar uses the default time zone, and the resulting XMLGregorianCalendar carries
    	// that zone's offset.
    	GregorianCalendar calendar = new GregorianCalendar();
    	if(!attribute.getLongValue().isEmpty()){
    		calendar.setTimeInMillis(attribute.getLongValue().get(0) + TEMIP_TIME_OFFSET);

    	}else{
    		calendar.setTimeInMillis(TEMIP_TIME_OFFSET);
    	}
    	return getDatatypeFactoryInstance().newXMLGregorianCalendar(calendar);
    }


	/**
	 * Matching is case-sensitive. Only "Acknowledged" and "Terminated" change the result;
	 * "Outstanding", "unknownState", any other text and null all give NOT_ACKNOWLEDGED.
	 */
	private static OperatorState mapAlarmState(String state) {
		OperatorState operatorState = OperatorState.NOT_ACKNOWLEDGED;
		if(state !=null){
		switch(state){
		case "Acknowledged": operatorState = OperatorState.ACKNOWLEDGED;break;
		case "Outstanding": break;
		case "Terminated": operatorState = OperatorState.TERMINATED;break;
		case "unknownState": break;
		default:break;
		}
		}
		return operatorState;
	}


	/**
	 * Only "Handled" and "Closed" change the result. "Not-Handled", "Unknown", other text and null
	 * all give NOT_HANDLED.
	 */
	private static ProblemState mapProblemState(String stringValue) {
		ProblemState problemState = ProblemState.NOT_HANDLED;
		if(stringValue != null){
		switch(stringValue){
		case "Not-Handled": break;
		case "Handled": problemState = ProblemState.HANDLED;break;
		case "Unknown": break;
		case "Closed": problemState = ProblemState.CLOSED;break;
		default:break;
		}
		}
		return problemState;
	}


	/**
	 * For example, 2 gives MAJOR and 5 gives CLEAR, while 0 or 7 gives INDETERMINATE.
	 */
	private static PerceivedSeverity mapSeverity(long value) {
		PerceivedSeverity severity = null;
		// The long is narrowed to int before matching, so only its low 32 bits decide the case.
		switch((int)value){
		case 1: severity = PerceivedSeverity.CRITICAL;break;
		case 2: severity = PerceivedSeverity.MAJOR;break;
		case 3: severity = PerceivedSeverity.MINOR;break;
		case 4: severity = PerceivedSeverity.WARNING;break;
		case 5: severity = PerceivedSeverity.CLEAR;break;
		default:severity = PerceivedSeverity.INDETERMINATE;break;
		}
		return severity;
	}



}
