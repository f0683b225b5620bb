package org.json.simple.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Parser for JSON text. This parser is not thread-safe.
 * 
 */
public class JsonParser
{
	private Yylex lexer = new Yylex((Reader)null);
	private Yytoken token = null;
	private int state;
	private LinkedList stack;
	
    private static final int S_INIT=0;
	private static final int S_IN_FINISHED_VALUE=1;//string,number,boolean,null,object,array
	private static final int S_IN_OBJECT=2;
	private static final int S_IN_ARRAY=3;
	private static final int S_PASSED_PAIR_KEY=4;
	private static final int S_IN_ERROR=-1;
	
	/**
	 * An empty stack yields S_IN_ERROR, so popping past the root is treated as an error.
	 */
	private int peekStatus(LinkedList statusStack){
		if(statusStack.size()==0)
			return S_IN_ERROR;
		Integer status=(Integer)statusStack.getFirst();
		return status.intValue();
	}
	
	/**
	 * Reset the parser to the initial state without resetting the underlying reader.
	 */
	public void reset(){
		token = null;
		state = S_INIT;
		stack = null;
	}
	
	/**
	 * Reset the parser to the initial state with a new character reader.
	 * 
	 * @param in - The new character reader.
	 */	
	public void setInput(Reader in){
		lexer.yyreset(in);
		reset();
	}
	
	/**
	 * @return The position of the beginning of the current token.
	 */
	public int getPosition(){
		return lexer.getPosition();
	}

	public Object parse(String s) throws ParseException{
		return parse(s, (ContainerFactory)null);
	}
	
	public Object parse(String s, ContainerFactory handler) throws ParseException{
		StringReader in=new StringReader(s);
		try{
			return parse(in, handler);
		}
		catch(IOException ie){
			// Any IOException is wrapped with position -1, so callers passing a string only ever
			// see ParseException.
			throw new ParseException(-1, ParseException.ERROR_UNEXPECTED_EXCEPTION, ie);
		}
	}
	
	/**
	 * Parse JSON text into java object from the input source.
	 * 	
	 * @param in
	 * @param handler
	 * @return Instance of the following:
	 *  the handler's Map or org.json.simple.JSONObject,
	 * 	the handler's List or org.json.simple.JSONArray,
	 * 	or the value of a single token
	 * 
	 * @throws IOException
	 * @throws ParseException
	 */
	public Object parse(Reader in, ContainerFactory handler) throws IOException, ParseException{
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
					switch(token.type){
					case Yytoken.TYPE_VALUE:
						state=S_IN_FINISHED_VALUE;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(token.value);
						break;
					case Yytoken.TYPE_LEFT_BRACE:
						state=S_IN_OBJECT;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(createObject(handler));
						break;
					case Yytoken.TYPE_LEFT_SQUARE:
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
					if(token.type==Yytoken.TYPE_EOF)
						return valueStack.removeFirst();
					else
						throw new ParseException(getPosition(), ParseException.ERROR_UNEXPECTED_TOKEN, token);
					
				case S_IN_OBJECT:
					switch(token.type){
					case Yytoken.TYPE_COMMA:
						break;
					case Yytoken.TYPE_VALUE:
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
					case Yytoken.TYPE_RIGHT_BRACE:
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
					case Yytoken.TYPE_COLON:
						break;
					case Yytoken.TYPE_VALUE:
						statusStack.removeFirst();
						// The key sits above its map on valueStack. For example, with {"a":1} the
						// stack ["a", map] becomes [map] and a=1 is put, and a repeated key
						// overwrites the earlier value.
						String key=(String)valueStack.removeFirst();
						Map parent=(Map)valueStack.getFirst();
						parent.put(key,token.value);
						state=peekStatus(statusStack);
						break;
					case Yytoken.TYPE_LEFT_BRACE:
						statusStack.removeFirst();
						key=(String)valueStack.removeFirst();
						parent=(Map)valueStack.getFirst();
						Map newObject=createObject(handler);
						parent.put(key,newObject);
						state=S_IN_OBJECT;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(newObject);
						break;
					case Yytoken.TYPE_LEFT_SQUARE:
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
					case Yytoken.TYPE_COMMA:
						break;
					case Yytoken.TYPE_VALUE:
						List val=(List)valueStack.getFirst();
						val.add(token.value);
						break;
					case Yytoken.TYPE_RIGHT_SQUARE:
						if(valueStack.size()>1){
							statusStack.removeFirst();
							valueStack.removeFirst();
							state=peekStatus(statusStack);
						}
						else{
							state=S_IN_FINISHED_VALUE;
						}
						break;
					case Yytoken.TYPE_LEFT_BRACE:
						val=(List)valueStack.getFirst();
						Map newObject = createObject(handler);
						val.add(newObject);
						
						state=S_IN_OBJECT;
						statusStack.addFirst(new Integer(state));
						valueStack.addFirst(newObject);
						break;
					case Yytoken.TYPE_LEFT_SQUARE:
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
					throw new ParseException(getPosition(), ParseException.ERROR_UNEXPECTED_TOKEN, token);
				}//switch
				if(state==S_IN_ERROR){
					throw new ParseException(getPosition(), ParseException.ERROR_UNEXPECTED_TOKEN, token);
				}
			}while(token.type!=Yytoken.TYPE_EOF);
		}
		catch(IOException ie){
			// I/O errors from the reader pass through without being wrapped.
			throw ie;
		}
		
		// This is reached only if the input ends without a completed top-level value.
		throw new ParseException(getPosition(), ParseException.ERROR_UNEXPECTED_TOKEN, token);
	}
	
	private void nextToken() throws ParseException, IOException{
		token = lexer.yylex();
		// A null token from the lexer is mapped to end of input.
		if (token == null) token = new Yytoken(Yytoken.TYPE_EOF, null);
	}
	
	private Map createObject(ContainerFactory handler){
		// A null factory, or a null container returned by it, falls back to JSONObject.
		if(handler==null)
			return new JSONObject();
		Map m=handler.createObjectContainer();
		if(m==null)
			return new JSONObject();
		return m;
	}
	
	private List createArray(ContainerFactory handler){
		if(handler==null)
			return new JSONArray();
		List l=handler.createArrayContainer();
		if(l==null)
			return new JSONArray();
		return l;
	}
}
