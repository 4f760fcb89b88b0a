/**
 * Tato trida reprezentuje jeden seskrolovatelny vyrez hraci plochy, tj. viewport na hraci plose.
 * Existuje pouze jedna instance teto tridy.
 * 
 * Viewport lze definovat svou X, Y, sirkou a vyskou. Dale sleduje instancni promennou 'GameObject target'
 * a snazi se automaticky nastavovat sve pozice tak, aby target byl uprostred viewportu.
 */
public final class Viewport {
	// je promenna, ktera drzi reference na svou singlton instanci
    private static Viewport instance;
	
	// je promenna, ktera drzi v instanci X souradnici viewportu
	private int xFP = 0;
	
	// je promenna, ktera drzi v instanci Y souradnici viewportu
	private int yFP = 0;
	
	// je promenna, ktera drzi v instanci maximalni sirku viewportu
	private int widthFP = 0;
	
	// je promenna, ktera drzi v instanci maximalni vysku viewportu
	private int heightFP = 0;

	/**
	 * These are signed distances from the viewport centre to the target, kept from the last update
	 * that had a target. They are positive when the target lies right of or below the centre.
	 */
	private int distanceXFP;

	private int distanceYFP;
	
	// je promenna, ktera drzi v instanci rychlost pohybu viewportu ve ose X
	private int velocityXFP = Config.VIEWPORT_DEFAULT_VELOCITY_X;
	
	// je promenna, ktera drzi v instanci rychlost pohybu viewportu ve ose Y
	private int velocityYFP = Config.VIEWPORT_DEFAULT_VELOCITY_Y;
	
	// je promenna, ktera drzi odkaz na objekt, na jehoz pozici se snazi seskrolovat viewport
	// pokud target je null pak se automaticky nenastavuje pozice viewportu
	private GameObject target;

	// je promenna, ktera urcuje, jestli target byl dosazen
	private boolean targetReached = true;
	
	/**
	 * vraci instanci tridy typu Viewport
	 * @return viewport
	 */
	public static Viewport getInstance() {
		// The instance is created lazily on first use.
		if(instance == null)
			instance = new Viewport();
		return instance;
	}
	
	/**
	 * priblizuje se viewportem na jeden nastaveny objekt - target
	 * @param dt delta cas, ktery byl potreban na renderovani predchoziho snimku
	 */
	public final void update(int dt) {
		if (target != null) {
			// div(dt * 1000000, 1000000000) equals dt / 1000 in fixed point. For example, dt = 40
			// gives 40000 (0.04), and a velocity of 100.0 then moves 4.0 units.
			int deltaScale = 1000000000;
			// vypocita abs pozice target objektu
			int targetX = Utils.toFixedPoint(GameCanvas.getInstance().getGameLogic().getAbsoluteDrawOffsetX(target.getPositionX(), target.getPositionY(), target.getLayer()));
			int targetY = Utils.toFixedPoint(GameCanvas.getInstance().getGameLogic().getAbsoluteDrawOffsetY(target.getPositionX(), target.getPositionY(), target.getLayer()));
			
			// For blocks, the fixed-point offset is added so the viewport follows the drawn
			// position, not the grid position.
			if (target.isBlock()) {
				Block block = (Block) target;
				targetX += block.getPositionOffsetXFP();
				targetY += block.getPositionOffsetYFP();
			}
		
			// stred viewportu
			int viewportX = xFP + (widthFP / 2);
			int viewportY = yFP + (heightFP / 2);
			
			this.distanceXFP = targetX - viewportX;			
			this.distanceYFP = targetY - viewportY;
																	
			boolean targetXReached = false, targetYReached = false;
			
			// velikost posunuti na ose X za cas dt
			int dx = (int) Utils.mul(this.velocityXFP, (int) Utils.div(dt * 1000000L, deltaScale));
			// vlastni pohyb pozadim ve smyslu zmeny pozice horniho leveho rohu
			if (Math.abs(distanceXFP) < Math.abs(dx)) {
				// When less than one step remains, the viewport snaps onto the target instead of
				// overshooting and oscillating.
				xFP = targetX - (widthFP / 2);
				targetXReached = true;
			}
			else {
				xFP += distanceXFP <= 0 ? -dx : dx;
			}
			// velikost posunuti na ose Y za cas dt
			int dy = (int) Utils.mul(this.velocityYFP, (int) Utils.div(dt * 1000000L, deltaScale));
			// vlastni pohyb pozadim ve smyslu zmeny pozice horniho leveho rohu
			if (Math.abs(distanceYFP) < Math.abs(dy)) {
				yFP = targetY - (heightFP / 2);
				targetYReached = true;
			}
			else {
				yFP += distanceYFP <= 0 ? -dy : dy;
			}
			// The target counts as reached only when both axes snap in the same update. Nothing in
			// update clears this flag.
			if (targetXReached && targetYReached) targetReached = true;
		}
	}
	
	/**
	 * inicializuje viewport na pozici 0, 0 se zadanou velikosti, nastaveni targetu je mozne pozdeji
	 * @param x nepouziva se
	 * @param y nepouziva se
	 * @param width sirka vyrezu
	 * @param height vyska vyrezu
	 */
	public final void init(int x, int y, int width, int height) {
		this.xFP = Utils.toFixedPoint(0);
		this.yFP = Utils.toFixedPoint(0);
		// Width and height are kept in fixed point, so each must be at most 2147.
		this.widthFP = Utils.toFixedPoint(width);
		this.heightFP = Utils.toFixedPoint(height);
	}

	/**
	 * nastavuje novy target
	 * @param _target objekt, na ktery se ma viewport seskrolovat
	 */
	public final void setTarget(GameObject _target) {
		target = _target;
		// Every new target restarts the scroll. update sets the flag again once both axes snap.
		targetReached = false;
	}
	
	/**
	 * nastavuje novy target a ihned na nej vycentruje viewport
	 * @param _target objekt, na ktery se ma viewport vycentrovat
	 */
	public final void setTargetImmediate(GameObject _target) {
		// setTarget clears targetReached, so the flag is set again at the end, after centring.
		setTarget(_target);
		int targetX = Utils.toFixedPoint(GameCanvas.getInstance().getGameLogic().getAbsoluteDrawOffsetX(_target.getPositionX(), _target.getPositionY(), _target.getLayer()));
		int targetY = Utils.toFixedPoint(GameCanvas.getInstance().getGameLogic().getAbsoluteDrawOffsetY(_target.getPositionX(), _target.getPositionY(), _target.getLayer()));
		if (_target.isBlock()) {
			Block block = (Block) _target;
			targetX += block.getPositionOffsetXFP();
			targetY += block.getPositionOffsetYFP();
		}
		xFP = targetX - (widthFP / 2);
		yFP = targetY - (heightFP / 2);
		targetReached = true;
	}
	
	/**
	 * vraci, jestli presun na target byl dokoncen
	 * @return true, pokud byl target dosazen
	 */
	public final boolean isTargetReached() {
		return targetReached;
	}
	
	/**
	 * vraci aktualni hodnotu pozice viewportu na X ose (leveho horniho bodu abych mohl pouzit do metody Graphics.setClip)
	 * @return pozice viewportu na X ose
	 */
	public final int getX() {
		// vrati celociselnou pozici viewportu na X ose
		return Utils.toInteger(xFP);
	}
	
	/**
	 * vraci aktualni hodnotu pozice viewportu na Y ose (leveho horniho bodu abych mohl pouzit do metody Graphics.setClip)
	 * @return pozice viewportu na Y ose
	 */
	public final int getY() {
		// vrati celociselnou pozici viewportu na Y ose
		return Utils.toInteger(yFP);
	}
	
	/**
	 * vraci sirku viewportu
	 * @return sirka viewportu
	 */
	public final int getWidth() {
		// vrati celociselnou sirku viewportu
		return Utils.toInteger(widthFP);
	}
	
	/**
	 * vraci vysku viewportu
	 * @return vyska viewportu
	 */
	public final int getHeight() {
		// vrati celociselnou vysku viewportu
		return Utils.toInteger(heightFP);
	}
	
	/**
	 * nastavuje velocity na X ose
	 * @param aVelocityXFP rychlost v pevne radove carce
	 */
	public final void setVelocityXFP(int aVelocityXFP) {
		this.velocityXFP = aVelocityXFP;
	}
	
	/**
	 * nastavi velocity na X ose na defaultni hodnotu
	 */
	public final void setDefaultVelocityXFP() {
		this.velocityXFP = Config.VIEWPORT_DEFAULT_VELOCITY_X;
	}
	
	/**
	 * nastavuje velocity na Y ose
	 * @param aVelocityYFP rychlost v pevne radove carce
	 */
	public final void setVelocityYFP(int aVelocityYFP) {
		this.velocityYFP = aVelocityYFP;
	}
	
	/**
	 * nastavi velocity na X i Y ose na defaultni hodnoty
	 */
	public final void setDefaultVelocity() {
		this.velocityXFP = Config.VIEWPORT_DEFAULT_VELOCITY_X;
		this.velocityYFP = Config.VIEWPORT_DEFAULT_VELOCITY_Y;
	}
	
	/**
	 * nastavi velocity na Y ose na defaultni hodnotu
	 */
	public final void setDefaultVelocityYFP() {
		this.velocityYFP = Config.VIEWPORT_DEFAULT_VELOCITY_Y;
	}
	
	/**
	 * vraci distanci na x ose k targetu
	 * @return distance x ose k targetu
	 */
	public final int getDistanceXFP() {
		return distanceXFP;
	}
	
	/**
	 * vraci distanci na y ose k targetu
	 * @return distance y ose k targetu
	 */
	public final int getDistanceYFP() {
		return distanceYFP;
	}
	
}
