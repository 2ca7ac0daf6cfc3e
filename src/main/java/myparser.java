public class myparser {
	
	public static void main(String[] args) {
		try {
			XMLParser parser = new XMLParser();
			long stDelta = System.currentTimeMillis();
			parser.parseFile(args[0]);
			long delta = System.currentTimeMillis();
			System.out.println("Finished parsing "+args[0]+" in "+
					(delta-stDelta)+" ms");
		} catch (Exception pe) {
			System.out.println("Parser Exception: "+pe.toString());
		}
	}

}
