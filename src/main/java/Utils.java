import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

/**
 * Stateless helpers for text, arrays, random numbers and fixed-point arithmetic, in which 1.0 is
 * stored as 1000000.
 */
public final class Utils {
		
	private static Random random = new Random();
	
	/**
	 * Computed in the static block as 10^5 = 100000. div divides by it, or by 100000 / 100 = 1000,
	 * to shrink large operands.
	 */
	private static int FACTOR = 1;
	
	static {
		for (int i = 0; i < 5; i++) {
			FACTOR *= 10;
		}
	}
	
	/**
	* nahrazuje parametry v textu ve tvaru %0U, %1U, ..%10U, ... hodnotami parametru (pouzije se jejich toString)
	* @param text text, ve kterem se maji nahradit parametry, tj. format textu ve tvaru %xU
	* @param args pole parametru
	* @return text, ve kterem jsou nactene parametry na spravnem miste, pripadne text beze zmeny, pokud args je null
	*/
	public static String getFormattedText(String text, Object[] args) {
		// Every element of args must be non-null, because toString is called on each one.
		if (args == null) return text;
		String formattedText = text;
		int index;
		for (int i = 0; i < args.length; i++) {
			String param = "%" + i + "U";
			String what2replace = args[i].toString();
			// Replaces every occurrence, not just the first. "%1U" never matches inside "%10U",
			// because a digit rather than 'U' follows "%1".
			do {
				index = formattedText.indexOf(param);
				if (index >= 0) {
					formattedText = formattedText.substring(0, index) + what2replace + formattedText.substring(index + param.length());
				}
			}
			while (index >= 0);
		}		
		return formattedText;
	}
	
	/**
	* rozdeli zadany text nejvyse na tri casti podle zadaneho delimiteru
	* 
	* @param text text k rozdeleni
	* @param _numRows nepouziva se
	* @param delimiter oddelovac
	* @return pole tri retezcu obsahujici casti textu rozdelene delimiterem
	*/
	public static String[] splitLine(String text, int _numRows, String delimiter) {	
		String helpStr = text;
		String[] split = new String[3];
		int index;
		int cnt = 0;
		// The text may hold at most two delimiters. A third would index past the three-element
		// array.
		while ((index = helpStr.indexOf(delimiter)) >= 0) {			
			split[cnt] = helpStr.substring(0, index);
			helpStr = helpStr.substring(index + delimiter.length());
			cnt++;
		}		
		// Unused slots stay null. For example, "a;b" gives {"a", "b", null}.
		split[cnt] = helpStr;
		return split;
	}

	/**
	 * omezuje hodnotu parametru 'val', tj. vraci hodnotu 'minValue', pokud 'val' je mensi nez 'minValue', dale vraci hodnotu 'maxValue', pokud 'val' je vetsi nez 'maxValue' a vraci 'val', pokud 'val' neni mensi nez 'minValue' a zaroven neni vetsi nez 'maxValue'
	 * 
	 * @param val hodnota, kterou chceme omezit
	 * @param minValue minimalni hodnota omezeni
	 * @param maxValue maximalni hodnota omezeni
	 * @return hodnota omezeneho parametru
	 */
	public static int clamp(int val, int minValue, int maxValue) {
		return val < minValue ? minValue : (val > maxValue ? maxValue : val);
	}
	
	/**
	* tato metoda rozdeli retezec podle mezer, prazdne casti mezi vice mezerami za sebou se vynechavaji
	* @param str nektery retezec
	* @param delimiter nepouziva se, deli se vzdy podle mezery
	* @return pole retezcu obsahujici mensi retezce rozdelene mezerami
	*/
	public static String[] splitString(String str, char delimiter) {
		
		// Trimming first means only inner runs of spaces need skipping. For example, " a  b "
		// gives {"a", "b"}, while an empty or blank string gives {""}.
		str = str.trim();
		Vector splittedVector = new Vector();
		int index = 0;
		int lastIndex = 0;		
		
		while(index >= 0){			
			index = str.indexOf(' ', lastIndex);
			if(index == -1){
				// Reached exactly once, when no space remains. It adds the final part and ends the
				// loop.
				splittedVector.addElement(str.substring(lastIndex, str.length()));				
			}
			else {
				if(lastIndex + 1 <= index){
					splittedVector.addElement(str.substring(lastIndex, index));
					lastIndex = index + 1;
				}
				else {
					// A space directly after the previous one yields no empty element.
					lastIndex = index + 1;
				}
			}			
		}
		
		String[] splitted = new String[splittedVector.size()];
		for(int i=0; i < splittedVector.size(); i++){
			splitted[i] = (String) splittedVector.elementAt(i);
		}
		
		return splitted;
	}
	
	/**
	 * vygeneruje nahodne cele cislo podle zadaneho rozsahu
	 * @param max maximalni hodnota
	 * @param min minimalni hodnota
	 * @return nahodne sestaveno cislo
	 */
	public static int randomization(int max, int min) {
		return (Math.abs(random.nextInt()) % (max - min + 1)) + min;
	}
	
	/**
	 * vygeneruje nahodne jedno cislo obsazene v poli
	 * @param arr pole, ze ktereho se vybira
	 * @return nahodne vybrana hodnota
	 */
	public static int randomization(int[] arr) {
		// Every element can be picked. The array must not be empty.
		return arr[randomization(arr.length - 1, 0)];
	}
	
	/**
	 * zjisti, jestli obj1 je v poli pred obj2
	 * 
	 * @param arr pole
	 * @param offset index, kde zacina
	 * @param dataLength pocet prohledavanych prvku
	 * @param obj1 nejaky objekt/odkaz na objekt
	 * @param obj2 nejaky objekt/odkaz na objekt
	 * @return true - pokud obj1 je v poli pred obj2, jinak false
	 */
	public static boolean isBeforeInArray(Object[] arr, int offset, int dataLength, Object obj1, Object obj2) {
		// A missing object has index -1, so it counts as lying before any object that is found.
		return getIndexInArray(arr, offset, dataLength, obj1) < getIndexInArray(arr, offset, dataLength, obj2);
	}
	
	/**
	 * presune obj1 v poli na misto pred obj2
	 * 
	 * @param arr pole
	 * @param offset index, kde zacina
	 * @param dataLength pocet prohledavanych prvku
	 * @param obj1 nejaky objekt/odkaz na objekt
	 * @param obj2 nejaky objekt/odkaz na objekt
	 */
	public static void moveBeforeInArray(Object[] arr, int offset, int dataLength, Object obj1, Object obj2) {
		int index1 = getIndexInArray(arr, offset, dataLength, obj1);
		int index2 = getIndexInArray(arr, offset, dataLength, obj2);
		// Requires obj1 to lie after obj2. Elements index2..index1-1 shift one slot right, and
		// obj1 then takes index2.
		for (int i = index1; i > index2; i--) {
			arr[i] = arr[i - 1];
		}
		arr[index2] = obj1;		
	}
	
	private static int getIndexInArray(Object[] arr, int offset, int dataLength, Object obj) {
		for (int i = offset; i < offset + dataLength; i++) {
			// Compares by reference, not with equals.
			if (arr[i] == obj) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	* rozdeli zadany text na jednotlive radky sirky mensi nez parametr width a vysledne radky vrati
	* @param text text k rozdeleni
	* @param width zadana sirka radku
	* @param font font, kterym se meri sirka textu
	* @return pole retezcu obsahujici jednotlive radky, radek muze obsahovat i znak '\n'
	*/
	public static String[] splitTextToLines(String text, int width, BitmapFont font) {
		String[] splitted = splitString(text, ' ');
		// pocet radku textu
		int numLines = 1;
		// The result can hold at most 300 lines.
		String[] lines = new String[300];
		int index;
		for (int i = 0; i < splitted.length; i++) {
			if (lines[numLines - 1] == null) {
				lines[numLines - 1] = splitted[i];
			}
			else if (font.getTextWidth(lines[numLines - 1] + " " + splitted[i]) < width) {
				lines[numLines - 1] += " " + splitted[i];
			}
			else {
				numLines++;
				lines[numLines - 1] = splitted[i];
			}			
			// zjisti, jestli se vyskyta zalomeni radku v retezci lines[numLines - 1]
			while ((index = lines[numLines - 1].indexOf('\n')) != -1) {
				// pokud je zalomeni radku na prvni pozici ve vysetrovanem retezci,
				// tak se vysledny retezec dal rozdeli na vic casti odstranenim
				// znaku zalomeni radku (znacka '\n')
				if (index == 0) {
					// A leading '\n' becomes a line holding just "\n". The rest of the text moves
					// to the next line and is scanned again.
					lines[numLines] = lines[numLines - 1].substring(1);
					lines[numLines - 1] = "\n";
				}
				else if (index == lines[numLines - 1].length() - 1) {
					// A trailing '\n' stays on its line, so the next word starts a new line.
					break;
				}
				else {
					lines[numLines] = lines[numLines - 1].substring(index + 1);
					lines[numLines - 1] = lines[numLines - 1].substring(0, index);
				}
				numLines++;
			}
		}
		String[] linesExact = new String[numLines];
		for (int i = 0; i < linesExact.length; i++) {
			linesExact[i] = lines[i];
		}
		return linesExact;
	}

	/**
	* vraci cast retezce za prvnim znakem '=' (pokud '=' chybi, vraci cely retezec)
	* @param textLine retezec ve tvaru klic=hodnota
	* @return cast retezce za znakem '='
	*/
	public static String cutTextId(String textLine) {
		// indexOf gives -1 when '=' is missing, so +1 yields 0 and the whole string is returned.
		return textLine.substring(textLine.indexOf("=") + 1);		
	}
	
	/**
	 * nacte radek z isr
	 * @param isr stream
	 * @return retezec nacteny z isr, nebo null na konci streamu
	 */
	public static String readLine(InputStreamReader isr) throws Exception { 
		String line = null;
		int i;

		// null signals only the end of the stream. An empty line returns "".
		if ((i = isr.read()) == -1) {
			return null;
		}
		
		StringBuffer input = new StringBuffer("");
		while(i != -1 && i != '\n') {
				
			// '\r' is dropped, so lines ending in "\r\n" and lines ending in "\n" read the same.
			if(i != '\r'){
				input.append((char) i);
			}
			i = isr.read();
		}
		
		line = input.toString();
		return line;
  }
	
	/**
	 * zaokrouhlovani na nejblizsi nasobek cisla 20
	 * 
	 * @param number zaokrouhlovane cislo
	 * @param multiple nepouziva se, nasobek je vzdy 20
	 * @return zaokrouhlene cislo
	 */
	public static int roundToNearestMultiple(int number,int multiple) {		
		int delta = 20;
		int remainder;
		
		// Java's % keeps the sign of number, so negative values are handled separately. Ties round
		// away from zero: 30 becomes 40, 29 becomes 20, -35 becomes -40, and -5 becomes 0.
		remainder = number % delta;
				
		if(remainder != 0){
			if(remainder > 0){
				if(remainder < 10){
					number -= remainder;
				}
				else {
					number += delta - remainder;
				}
			}
			else {
				if(Math.abs(remainder) < 10){
					number -= remainder;
				}
				else {
					number -= delta + remainder;
				}
			}			
		}
		
		return number;
	}
	
	/**
	 * vypocita podil dvou cisel v pevne radove carce (1.0 odpovida hodnote 1000000)
	 * @param number1 delenec
	 * @param number2 delitel
	 * @return vypoctena hodnota vysledku
	 */
	public static long div(long number1,long number2){
		long result = number1;
		
		// pri deleni jednickou se vraci delenec beze zmeny
		if(number2 != 1000000L){
			
			// Whole numbers are reduced to plain integers. For example, 6.0 / 4.0 becomes 6 *
			// 1000000 / 4 = 1500000.
			if(fraction(number1) == 0 && fraction(number2) == 0){
				number1 = number1 / 1000000L;
				number2 = number2 / 1000000L;
			}
			else {
				// vypocet co nejmensich hodnot pro nasobek a podil
				while(number1 % 10 == 0 && number2 % 10 == 0){
					number1 = number1 / 10;
					number2 = number2 / 10;
				}
				
				// zmenseni velkych hodnot pred nasobenim
				if(Math.abs((int)(number1 / 1000000L)) > 100000 && Math.abs((int)(number2 / 1000000L)) > 100){
					// Dividing both operands by the same factor keeps the quotient but drops their
					// last five digits.
					number1 = number1 / FACTOR;
					number2 = number2 / FACTOR;
				}
				else if(Math.abs((int)(number1 / 1000000L)) > 100000 && Math.abs((int)(number2 / 1000000L)) > 1){
					number1 = number1 / (FACTOR / 100);
					number2 = number2 / (FACTOR / 100);
				}
				else {
					Math.abs(Math.abs(number1) - Math.abs(number2));
				}
			}
			
			// A zero divisor throws ArithmeticException.
			result = number1 * 1000000L / number2;
		}
		
		return result;
	}
	
		
	/**
	 * vypocita soucin dvou cisel v pevne radove carce (1.0 odpovida hodnote 1000000)
	 * @param number1 prvni cinitel
	 * @param number2 druhy cinitel
	 * @return vypoctena hodnota vysledku
	 */
	public static long mul(long number1,long number2){
		long result = number1;
		
		// Splits the multiplier into a whole part and six fractional digits. This avoids forming
		// number1 * number2 directly.
		int wholeNumberPart2 = (int)(number2 / 1000000L);
		long fractionalPart2 = (int)Math.abs(number2 - wholeNumberPart2 * 1000000L);
		boolean isNegativeNumber = number2 < 0;
		
		long tmp = 0;
		// desetinna cast se nasobi po jednotlivych cislicich
		if(fractionalPart2 != 0){
			int scale = 1;
			
			// Takes the fractional digits from least to most significant, dividing the sum by 10
			// at each step. For 2.0 * 1.5, the digits are 0,0,0,0,0,5: tmp = 5 * 2000000 / 10 =
			// 1000000, and the result is 2000000 + 1000000 = 3000000.
			for(int i = 1;i < 7;i++){
				long frac = fractionalPart2 / scale;
				frac %= 10;
				scale *= 10;
				tmp = (frac * number1 + tmp) / 10;
			}
		}
		
		// vysledek je soucin cele casti a number1, k nemuz se pricte soucin desetinne casti
		result = (number1 * Math.abs(wholeNumberPart2) + tmp);
		
		// Only the sign of number2 is applied here. The sign of number1 is already carried through
		// the products.
		return isNegativeNumber ? -result : result;
	}
	
	/**
	 * prevede z cisla pevne radove carky/desetinneho carky do cisla celeho
	 * @param number cislo v pevne radove carce
	 * @return aproximovane cislo celociselne
	 */
	public static int toInteger(long number){
		return (int)(number / 1000000L);
	}
	
	/**
	 * prevede z cisla celeho do cisla pevne radove carky
	 * @param number cele cislo
	 * @return aproximovane cislo pevne radove carky
	 */
	public static int toFixedPoint(int number){
		// The int result holds only inputs from -2147 to 2147.
		return (int)(number * 1000000L);
	}
	
	private static int fraction(long number){
		// Gives the fractional digits without sign. For example, -1250000 (-1.25) gives 250000.
		return (int)Math.abs(number - (int)(number / 1000000L) * 1000000L);
	}
	
	
	/**
	 * zjisti, jestli definovany bod (celociselny souradnice) je v definovanem obdelnikovem prostoru
	 * @param coorX X souradnice bodu
	 * @param coorY Y souradnice bodu
	 * @param frame obdelnik ve tvaru {x, y, sirka, vyska}
	 * @return true - pokud zadany bod je uvnitr obdelnikoveho vymezeneho prostoru, jinak vraci false
	 */
	public static boolean pointIsInRect(int coorX, int coorY, int[] frame) {
		int x = frame[0];
		int y = frame[1];
		int width = frame[2];
		int height = frame[3];
			
	    // Both edges are inclusive, so the rectangle covers width + 1 by height + 1 points.
	    if ((coorX >= x && coorX <= x + width) &&
	    		(coorY >= y && coorY <= y + height)) { 	    			
	    	return true;
	    }
	    
	    return false;
	  }

} // end class Utils
