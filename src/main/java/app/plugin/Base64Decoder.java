package app.plugin;

/**
 * BASE64解码
 */
public final class Base64Decoder {
	 /**
	   * 用来进行Base64解码的数组
	   * */
	private static final byte[] decodeTable;
	static{
		decodeTable = new byte[128];
        for(int i=0;i<128;i++){
            decodeTable[i] = -1;
        }
        for(int i='Z';i >='A';i--){
            decodeTable[i] = (byte)(i-'A');
        }
        for(int i='z';i>='a';i--){
            decodeTable[i]=(byte)(i-'a'+26);
        }
        for(int i='9';i>='0';i--){
            decodeTable[i]=(byte)(i-'0'+52);
        }
        decodeTable['+']=62;
        decodeTable['/']=63;
	}
    private static final char[] encodeTable;
	
	static{
		encodeTable = new char[64];
        for(int i=0;i<='Z'-'A';i++){
            encodeTable[i]=(char)('A'+i);
        }
        for(int i=0;i<='z'-'a';i++){
            encodeTable[26+i]=(char)('a'+i);
        }
        for(int i=0;i<='9'-'0';i++){
            encodeTable[52+i]=(char)('0'+i);
        }
        encodeTable[62]='+';
        encodeTable[63]='/';
	}
	
	private static boolean isPadding(char text){
		return text=='=';
	}
	
	private static boolean isBase64Char(char text){
		return (text<128&&decodeTable[text]!=-1);
	}
	
	/**
	 * 解码字符串
	 * */
	public static byte[] decode(String text){
        byte[] result=null;
        if(text==null){
            return null;
        }
        char[] chars=text.toCharArray();
        //处理空白字符
        int chars_size = 0;
        if(chars!=null){
        	for(char text1:chars){
        		boolean blank=(text1==' '||
        				text1=='\r'||text1=='\n'||text1=='\t');
        		if(blank==false){
        			chars[chars_size++]=text1;
        		}
        	}
        }
        
        if(chars_size%4!=0){
        	return null;
        }
        int quad_char_size = chars_size/4;
        if(quad_char_size==0){
        	return new byte[]{};
        }
        result = new byte[3*quad_char_size];
        
        int index = 0;
        //全部转换
        int i;
        for(i=0;i<quad_char_size-1;i++){
        	char t0=chars[index++];
        	char t1=chars[index++];
        	char t2=chars[index++];
        	char t3=chars[index++];
        	if(isBase64Char(t0)==false||
        			isBase64Char(t1)==false||
        			isBase64Char(t2)==false||
        			isBase64Char(t3)==false){
        		return null;
        	}
        	byte b0=decodeTable[t0];
        	byte b1=decodeTable[t1];
        	byte b2=decodeTable[t2];
        	byte b3=decodeTable[t3];
        	int data_index = i*3;
        	result[data_index++] = (byte)(b0<<2|b1>>4);
        	result[data_index++] = (byte)((b1&0xf)<<4|((b2>>2)&0xf));
        	result[data_index] = (byte)(b2<<6|b3);
        }
        byte b0;
        byte b1;
        byte b2;
        byte b3;
        {
        	char t0=chars[index++];
        	char t1=chars[index++];
        	if(isBase64Char(t0)==false||isBase64Char(t1)==false){
        	    return null;	
        	}
        	b0=decodeTable[t0];
        	b1=decodeTable[t1];
        	char t2=chars[index];
        	char t3=chars[index+1];
        	if(isBase64Char(t2)
        			&&isBase64Char(t3)){
        		b2=decodeTable[t2];
        		b3=decodeTable[t3];
        	}else if(isPadding(t2)==true&&isPadding(t3)==true){
        		if((b1&0xf)!=0){
        			return null;
        		}
        		byte[] ret_bytes = new byte[3*i+1];
        		System.arraycopy(result, 0, ret_bytes, 0, 3*i);
        		ret_bytes[3*i] = (byte)(b0<<2|b1>>4);
        		return ret_bytes;
        	}else if(isPadding(t2)==false&&isPadding(t3)==true){
        		b2=decodeTable[t2];
        		if((b2&3)!=0){
        			return null;
        		}
        		byte[] ret_bytes = new byte[3*i+2];
        		System.arraycopy(result, 0, ret_bytes, 0, 3*i);
        		ret_bytes[3*i] = (byte)(b0<<2|b1>>4);
        		ret_bytes[3*i+1] = (byte)((b1&0xf)<<4|((b2>>2)&0xf));
        		return ret_bytes;
        	}else{
        		return null;
        	}
        }
        int data_index = 3*i;
        result[data_index++] = (byte)(b0<<2|b1>>4);
    	result[data_index++] = (byte)((b1&0xf)<<4|((b2>>2)&0xf));
    	result[data_index]   = (byte)(b2<<6|b3);
        return result;
    }
}
