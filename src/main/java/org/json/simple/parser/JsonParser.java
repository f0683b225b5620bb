package org.json.simple.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JsonList;
import org.json.simple.JsonMap;

/**
 * Parser for JSON text. This parser is not thread-safe.
 * 
 */
public class JsonParser
{
	private JsonLexer lexer = new JsonLexer((Reader)null);
	private JsonToken token = null;
	private int state;
	private LinkedList stack;
	
    private static final int S_INIT=0;
	private static final int S_IN_FINISHED_VALUE=1;//string,number,boolean,null,object,array
	private static final int S_IN_OBJECT=2;
	private static final int S_IN_ARRAY=3;
	private static final int S_PASSED_PAIR_KEY=4;
	private static final int S_IN_ERROR=-1;
	
	/**
	 * An empty stack yields -1, the same value as S_IN_ERROR, so popping past the root is treated
	 * as an error.
	 */
	private int peekStatus(LinkedList statusStack){
		if(statusStack.size()==0)
			return -1;
		Integer status=(Integer)statusStack.getFirst();
		return status.intValue();
	}
	
	/**
	 * Reset the parser to the initial state without resetting the underlying reader.
	 */
	public void reset(){
		token = null;
		state = 0;
		stack = null;
	}
	
	/**
	 * Reset the parser to the initial state with a new character reader.
	 * 
	 * @param in - The new character reader.
	 */	
	public void setInput(Reader in){
		lexer.setInput(in);;
		reset();
	}
	
	/**
	 * @return The position of the beginning of the current token.
	 */
	public int getPosition(){
		return lexer.position;
	}

	public Object parse(String s) throws JsonParseException{
		return parse(s, (ContainerFactory)null);
	}
	
	public Object parse(String s, ContainerFactory handler) throws JsonParseException{
		StringReader in=new StringReader(s);
		try{
			return parse(in, handler);
		}
		catch(IOException ie){
			// Any IOException is wrapped with position -1 and type 2, so callers passing a string
			// only ever see JsonParseException.
			throw new JsonParseException(-1, 2, ie);
		}
	}
	
	/**
	 * Parse JSON text into java object from the input source.
	 * 	
	 * @param in
	 * @param handler
	 * @return Instance of the following:
	 *  the handler's Map or org.json.simple.JsonMap,
	 * 	the handler's List or org.json.simple.JsonList,
	 * 	or the value of a single token
	 * 
	 * @throws IOException
	 * @throws JsonParseException
	 */
	public Object parse(Reader in, ContainerFactory handler) throws IOException, JsonParseException{
		setInput(in);
		// statusStack and valueStack grow together, and the first element of valueStack is either
		// the open container or a pending object key.
		LinkedList statusStack = new LinkedList();
		LinkedList valueStack = new LinkedList();
		
		try{
			do{
				nextToken();
				switch(state){
				case S_INIT:
					// Token types are 0 for a value, 1 and 2 for object start and end, 3 and 4 for
					// array start and end, 5 for a comma, 6 for a colon, and -1 for end of input.
					switch(token.type){
					case 0: // value
						state=S_IN_FINISHED_VALUE;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(token.value);
						break;
					case 1: // object start
						state=S_IN_OBJECT;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(createObject(handler));
						break;
					case 3: // array start
						state=S_IN_ARRAY;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(createArray(handler));
						break;
					default:
						state=S_IN_ERROR;
					}//inner switch
					break;
					
				case S_IN_FINISHED_VALUE:
					// After a complete top-level value only end of input is allowed, so "1 2"
					// fails.
					if(token.type==-1) // end of input
						return valueStack.removeFirst();
					else
						throw new JsonParseException(getPosition(), 1, token);
					
				case S_IN_OBJECT:
					switch(token.type){
					case 5: // separator
						break;
					case 0: // value
						// Object keys must be strings, so a number or any other value here is an
						// error.
						if(token.value instanceof String){
							String key=(String)token.value;
							valueStack.addFirst(key);
							state=S_PASSED_PAIR_KEY;
							statusStack.addFirst(new Integer(state));
						}
						else{
							state=S_IN_ERROR;
						}
						break;
					case 2: // object end
						// The root container stays on valueStack so it can be returned, while
						// nested ones are popped and the state goes back to their parent.
						if(valueStack.size()>1){
							statusStack.removeFirst();
							valueStack.removeFirst();
							state=peekStatus(statusStack);
						}
						else{
							state=S_IN_FINISHED_VALUE;
						}
						break;
					default:
						state=S_IN_ERROR;
						break;
					}//inner switch
					break;
					
				case S_PASSED_PAIR_KEY:
					switch(token.type){
					case 6: // key/value separator
						break;
					case 0: // value
						statusStack.removeFirst();
						// The key sits above its map on valueStack. For example, with {"a":1} the
						// stack ["a", map] becomes [map] and a=1 is put, and a repeated key
						// overwrites the earlier value.
						String key=(String)valueStack.removeFirst();
						Map parent=(Map)valueStack.getFirst();
						parent.put(key,token.value);
						state=peekStatus(statusStack);
						break;
					case 1: // object start
						statusStack.removeFirst();
						key=(String)valueStack.removeFirst();
						parent=(Map)valueStack.getFirst();
						Map newObject=createObject(handler);
						parent.put(key,newObject);
						state=S_IN_OBJECT;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(newObject);
						break;
					case 3: // array start
						statusStack.removeFirst();
						key=(String)valueStack.removeFirst();
						parent=(Map)valueStack.getFirst();
						List newArray=createArray(handler);
						parent.put(key,newArray);
						state=S_IN_ARRAY;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(newArray);
						break;
					default:
						state=S_IN_ERROR;
					}
					break;
					
				case S_IN_ARRAY:
					switch(token.type){
					case 5: // separator
						break;
					case 0: // value
						List val=(List)valueStack.getFirst();
						val.add(token.value);
						break;
					case 4: // array end
						if(valueStack.size()>1){
							statusStack.removeFirst();
							valueStack.removeFirst();
							state=peekStatus(statusStack);
						}
						else{
							state=S_IN_FINISHED_VALUE;
						}
						break;
					case 1: // object start
						val=(List)valueStack.getFirst();
						Map newObject = createObject(handler);
						val.add(newObject);
						
						state=S_IN_OBJECT;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(newObject);
						break;
					case 3: // array start
						val=(List)valueStack.getFirst();
						List newArray = createArray(handler);
						val.add(newArray);
						
						state=S_IN_ARRAY;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(newArray);
						break;
					default:
						state=S_IN_ERROR;
					}//inner switch
					break;
				case S_IN_ERROR:
					throw new JsonParseException(getPosition(), 1, token);
				}//switch
				if(state==S_IN_ERROR){
					throw new JsonParseException(getPosition(), 1, token);
				}
			}while(token.type!=-1);
		}
		catch(IOException ie){
			// I/O errors from the reader pass through without being wrapped.
			throw ie;
		}
		
		// This is reached only if the input ends without a completed top-level value.
		throw new JsonParseException(getPosition(), 1, token);
	}
	
	private void nextToken() throws JsonParseException, IOException{
		token = lexer.nextToken();
		// A null token from the lexer is mapped to end of input.
		if (token == null) token = new JsonToken(-1, null);
	}
	
	private Map createObject(ContainerFactory handler){
		// A null factory, or a null container returned by it, falls back to JsonMap.
		if(handler==null)
			return new JsonMap();
		Map m=handler.createObjectContainer();
		if(m==null)
			return new JsonMap();
		return m;
	}
	
	private List createArray(ContainerFactory handler){
		if(handler==null)
			return new JsonList();
		List l=handler.createArrayContainer();
		if(l==null)
			return new JsonList();
		return l;
	}
}
