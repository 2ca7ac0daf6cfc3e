/**
 * Command-line entry point: parses the file named by the first argument, prints the elapsed time,
 * and reports any exception instead of throwing it.
 */
public class myparser {
	
	public static void main(String[] args) {
		try {
			XMLParser parser = new XMLParser();
			long startTime = System.currentTimeMillis();
			parser.parseFile(args[0]);
			long endTime = System.currentTimeMillis();
			System.out.println("Finished parsing "+args[0]+" in "+
					(endTime-startTime)+" ms");
		} catch (Exception pe) {
			System.out.println("Parser Exception: "+pe.toString());
		}
	}

}
