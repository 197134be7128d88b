public abstract class Timer {
	//启动时传入的参数
	int value;
	//剩余的次数
	int remaining;
	//状态t 跑/f 停
	boolean active;
	
	/**
	 * True only on the fifth tick after start; that tick also clears GameCanvas.keyBusy.
	 */
	public final boolean isReady() {
		//timer在跑
		if (active) {
			if (remaining > 0) {
				//剩余次数--
				remaining--;
				if (remaining <= 0) {
					//停止了
					active = false;
					GameCanvas.keyBusy = false;
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Ignored while running, so value keeps the first parameter.
	 */
	public final void select(int parameter) {
		//active==false
		if (!active) {
			value = parameter;
			//remaining=5
			remaining = 5;
			//active=true
			active = true;
		}
	}
}
