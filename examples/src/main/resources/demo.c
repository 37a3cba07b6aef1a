/* Demo program described by demo.lst */
int samples[4];

int main(void) {
    return filter(samples[0]);
}

int filter(int x) {
    x = x >> 1;
    return x + 1;
}
